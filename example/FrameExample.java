/*
 * Reads lines of whitespace-separated hex bytes from standard input, passes each line to
 * DataProcessing as one chunk, and prints every frame it delivers. The checker lambda tells
 * DataProcessing where a frame starts and how many bytes it spans, and FrameDataReceived receives
 * the bytes of each frame.
 */
import java.io.BufferedReader;
import java.io.InputStreamReader;

import zalvivel.android.protocol.CheckDataCacheResult;
import zalvivel.android.protocol.DataProcessing;

/*
 * 示例：从标准输入逐行读取十六进制字节块，打印解析出的帧（0xAA，长度N，N个字节）
 * */
public class FrameExample
{
	public static void main(String[] args) throws Exception
	{
		DataProcessing processing;
		try
		{
			// The first argument sets the capacity and defaults to 64; a non-numeric argument
			// throws and is reported below.
			processing = new DataProcessing(args.length > 0 ? Integer.parseInt(args[0]) : 64, (sender, start) -> {
				if(start >= sender.Count()) return new CheckDataCacheResult();
				if(sender.getDataCache(start) != (byte)0xAA)
				{
					CheckDataCacheResult next = new CheckDataCacheResult();
					next.CheckNextFrame = true;
					next.CheckNextFrameStartPosition = start + 1;
					return next;
				}
				if(start + 1 >= sender.Count()) return new CheckDataCacheResult();
				// Masking with 0xFF gives 0..255, so length byte 0x80 means 128 rather than -128.
				int length = sender.getDataCache(start + 1) & 0xFF;
				// The whole frame must be held, which is the marker, the length byte and N payload
				// bytes.
				if(start + 2 + length > sender.Count()) return new CheckDataCacheResult();
				return new CheckDataCacheResult(true, start, length + 2);
			});
		}
		catch (Exception e)
		{
			System.err.println(e.getMessage());
			System.exit(1);
			// The return lets the compiler see that processing is assigned after the try.
			return;
		}
		processing.FrameDataReceived = (sender, frameData) -> {
			StringBuilder line = new StringBuilder("frame:");
			for(byte b : frameData) line.append(String.format(" %02X", b));
			System.out.println(line);
		};
		BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while((line = reader.readLine()) != null)
		{
			if(line.isBlank()) continue;
			String[] hex = line.trim().split("\\s+");
			byte[] chunk = new byte[hex.length];
			// A token that is not hex throws and ends main; "FF" parses to 255 and is stored as
			// byte -1.
			for(int i=0; i<hex.length; i++) chunk[i] = (byte)Integer.parseInt(hex[i], 16);
			processing.AddDataToCache(chunk);
			//模拟设备读取间隔
			Thread.sleep(100);
		}
	}
}
