/*
 * Tests DataCache as a fixed-capacity ring: once it is full, new bytes push out the oldest, reads
 * are addressed from the running getDataIndex(), and bad sizes or counts throw.
 */
package zalvivel.android.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class DataCacheTest
{
	/**
	 * Reads indices getDataIndex() up to getDataIndex()+getDataLen()-1, so the reads can wrap past
	 * the end of the array.
	 */
	static byte[] held(DataCache cache)
	{
		byte[] result = new byte[cache.getDataLen()];
		for(int i=0; i<result.length; i++) result[i] = cache.getDataCache(cache.getDataIndex() + i);
		return result;
	}

	@Test
	public void fullCacheDropsOldestAndReadsWrap() throws Exception
	{
		DataCache cache = new DataCache(4);
		cache.AddDataToCache(new byte[] {1, 2, 3});
		cache.AddDataToCache(new byte[] {4, 5});
		// Five bytes into capacity 4 drop the oldest one, which is 1.
		assertArrayEquals(new byte[] {2, 3, 4, 5}, held(cache));
		cache.ClearDataFromCache(3);
		cache.AddDataToCache(new byte[] {6, 7});
		// Clearing 3 of {2,3,4,5} leaves 5, and then 6 and 7 wrap around the array end.
		assertArrayEquals(new byte[] {5, 6, 7}, held(cache));
	}

	@Test
	public void largeChunkKeepsNewest() throws Exception
	{
		DataCache cache = new DataCache(4);
		cache.AddDataToCache(new byte[] {9});
		// Offset 1 and count 5 give {1,2,3,4,5}; together with 9 that makes six bytes, so only the
		// newest four remain.
		cache.AddDataToCache(new byte[] {0, 1, 2, 3, 4, 5, 6}, 1, 5);
		assertArrayEquals(new byte[] {2, 3, 4, 5}, held(cache));
	}

	@Test
	public void refusesBadArguments() throws Exception
	{
		assertThrows(Exception.class, () -> new DataCache(0));
		DataCache cache = new DataCache(4);
		cache.AddDataToCache(new byte[] {1, 2});
		assertThrows(Exception.class, () -> cache.ClearDataFromCache(-1));
		assertThrows(Exception.class, () -> cache.ClearDataFromCache(3));
		// Offset 1 with count 2 runs past the two-byte array, and the assertion below shows the
		// held bytes are unchanged.
		assertThrows(Exception.class, () -> cache.AddDataToCache(new byte[] {1, 2}, 1, 2));
		assertArrayEquals(new byte[] {1, 2}, held(cache));
	}

	@Test
	public void heldBytesStayWholePastTwoGigabytes() throws Exception
	{
		//1000不是2的幂，读写索引越过int上限时映射会跳变
		DataCache cache = new DataCache(1000);
		byte[] chunk = new byte[1000];
		for(int i=0; i<chunk.length; i++) chunk[i] = (byte)i;
		// Each pass adds and then clears 1000 bytes, so the running index ends just below
		// Integer.MAX_VALUE and the add at 136 crosses it.
		for(int passed = 0; passed <= Integer.MAX_VALUE - chunk.length; passed += chunk.length)
		{
			cache.AddDataToCache(chunk);
			cache.ClearDataFromCache(chunk.length);
		}
		cache.AddDataToCache(chunk);
		assertArrayEquals(chunk, held(cache));
	}
}
