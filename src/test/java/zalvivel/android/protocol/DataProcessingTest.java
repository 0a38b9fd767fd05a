/*
 * Drives DataProcessing with a checker for frames of the form 0xAA, length N, N bytes. Delivered
 * frames go into a blocking queue, and every start offset the checker is asked about is recorded.
 * Frames arrive on a worker thread, so the tests poll with a timeout. They then wait until busy,
 * read under lockProcessStatus, is false before asserting that nothing more arrived.
 */
package zalvivel.android.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataProcessingTest
{
	/**
	 * A blocking queue lets the test thread wait with poll for frames that the listener adds from
	 * the worker.
	 */
	LinkedBlockingQueue<byte[]> frames = new LinkedBlockingQueue<byte[]>();
	List<Integer> starts = new ArrayList<Integer>();
	DataProcessing processing;

	//帧格式：0xAA，长度N，N个字节
	@Before
	public void setUp() throws Exception
	{
		processing = new DataProcessing(64, new OnCheckDataCacheListener() {
			public CheckDataCacheResult OnCheckDataCache(DataProcessing sender, int start) {
				// Records each call so that checkerIsCalledAgainFromNextPosition can check the
				// order of scanning.
				starts.add(start);
				if(start >= sender.Count()) return new CheckDataCacheResult();
				if(sender.getDataCache(start) != (byte)0xAA)
				{
					CheckDataCacheResult next = new CheckDataCacheResult();
					next.CheckNextFrame = true;
					next.CheckNextFrameStartPosition = start + 1;
					return next;
				}
				if(start + 1 >= sender.Count() || start + 2 + sender.getDataCache(start + 1) > sender.Count())
				{
					return new CheckDataCacheResult();
				}
				// The frame length is the payload count plus the marker and the length byte, so AA
				// 01 20 spans 3.
				return new CheckDataCacheResult(true, start, sender.getDataCache(start + 1) + 2);
			}
		});
		processing.FrameDataReceived = new OnFrameDataReceivedListener() {
			public void OnFrameDataReceived(Object sender, byte[] frameData) {
				frames.add(frameData);
			}
		};
	}

	static byte[] bytes(int... values)
	{
		byte[] result = new byte[values.length];
		for(int i=0; i<values.length; i++) result[i] = (byte)values[i];
		return result;
	}

	//等待处理线程结束
	void waitIdle() throws InterruptedException
	{
		// Checks up to 500 times at 10 ms intervals, which is roughly 5 seconds, before failing.
		for(int i=0; i<500; i++)
		{
			synchronized (processing.lockProcessStatus) {
				if(!processing.busy) return;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("worker still busy");
	}

	void assertFrames(byte[]... expected) throws InterruptedException
	{
		for(byte[] frame : expected)
		{
			assertArrayEquals(frame, frames.poll(5, TimeUnit.SECONDS));
		}
		waitIdle();
		// An empty queue after idle shows that no frame beyond the expected ones was delivered.
		assertEquals(0, frames.size());
	}

	@Test
	public void framesFromStream() throws Exception
	{
		// 01 and 02 are skipped, and AA 02 10 still needs one more byte, so no frame is delivered
		// yet.
		processing.AddDataToCache(bytes(0x01, 0x02, 0xAA, 0x02, 0x10));
		waitIdle();
		assertEquals(0, frames.size());
		processing.AddDataToCache(bytes(0x11, 0xAA, 0x01, 0x20, 0xAA, 0x00));
		// 0x11 completes the held frame, and the rest of the chunk forms two more frames.
		assertFrames(bytes(0xAA, 0x02, 0x10, 0x11), bytes(0xAA, 0x01, 0x20), bytes(0xAA, 0x00));
		assertEquals(0, processing.Count());
	}

	@Test
	public void checkerIsCalledAgainFromNextPosition() throws Exception
	{
		processing.AddDataToCache(bytes(0x01, 0x02, 0xAA, 0x00));
		assertFrames(bytes(0xAA, 0x00));
		// Offsets 0 and 1 are skipped forward, 2 finds the frame, and then 0 is asked again once
		// the frame's bytes are gone and the cache is empty.
		assertEquals(Arrays.asList(0, 1, 2, 0), starts);
	}

	@Test
	public void addTakesOnlySlice() throws Exception
	{
		// Offset 2 and count 3 take only AA 01 07; the leading AA 05 and the trailing 33 never
		// enter.
		processing.AddDataToCache(bytes(0xAA, 0x05, 0xAA, 0x01, 0x07, 0x33), 2, 3);
		assertFrames(bytes(0xAA, 0x01, 0x07));
		// The two-argument form takes everything from offset 2, which is AA 00.
		processing.AddDataToCache(bytes(0xAA, 0x09, 0xAA, 0x00), 2);
		assertFrames(bytes(0xAA, 0x00));
		assertEquals(0, processing.Count());
	}

	@Test
	public void clearCacheDropsHeldBytes() throws Exception
	{
		processing.AddDataToCache(bytes(0xAA, 0x02, 0x01));
		waitIdle();
		// Without clearing, the held AA 02 01 plus the next 02 would form the frame AA 02 01 02
		// instead.
		processing.ClearCache();
		assertEquals(0, processing.Count());
		processing.AddDataToCache(bytes(0x02, 0xAA, 0x00));
		assertFrames(bytes(0xAA, 0x00));
	}

	@Test
	public void chunkQueuedAsWorkerStopsIsProcessed() throws Exception
	{
		//处理线程在检测无帧后、清除busy前，新数据入队
		synchronized (processing.lockProcessStatus) {
			processing.AddDataToCache(bytes(0xAA, 0x01));
			boolean queued = true;
			// Spins until the first chunk has been taken from pendingChunks, reading it under that
			// queue's own lock.
			while(queued)
			{
				synchronized (processing.pendingChunks) {
					queued = !processing.pendingChunks.isEmpty();
				}
			}
			processing.AddDataToCache(bytes(0x20));
		}
		// A single frame of AA 01 20 shows that the late chunk 0x20 was processed with the held
		// bytes rather than lost.
		assertFrames(bytes(0xAA, 0x01, 0x20));
	}
}
