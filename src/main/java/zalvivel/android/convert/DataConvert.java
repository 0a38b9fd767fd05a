/*
 * Copies count bytes from start into a new array; System.arraycopy throws when the range falls
 * outside data.
 */
package zalvivel.android.convert;

/*
 * 字节数组转换
 * */
public class DataConvert
{
	//取data中从start开始的count个字节
	public static byte[] SubByteArray(byte[] data, int start, int count)
	{
		byte[] result = new byte[count];
		System.arraycopy(data, start, result, 0, count);
		return result;
	}
}
