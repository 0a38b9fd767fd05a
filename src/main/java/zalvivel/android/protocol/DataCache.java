/*
 * Ring buffer of received bytes, shared by callers under syncObject: AddDataToCache writes after
 * the newest byte and drops the oldest bytes when space runs out, and ClearDataFromCache consumes
 * bytes from the front. DataIndex marks the oldest byte and DataLen counts the stored bytes; all
 * reads and writes wrap modulo the array length.
 */
package zalvivel.android.protocol;

/*
 * 接收数据环形缓冲区
 * */
class DataCache
{
	public DataCache(int cacheSize) throws Exception
	{
		if(cacheSize > 0)
		{
			m_data = new byte[cacheSize];
		}
		else 
		{
			throw new Exception("cacheSize缓存大小必须大于0");
		}
	}
	
	Object syncObject = new Object();
	public void AddDataToCache(byte[] appendData) throws Exception{
		AddDataToCache(appendData, 0);
	}
	
	public void AddDataToCache(byte[] appendData, int startIndex) throws Exception{
		AddDataToCache(appendData, startIndex, appendData.length - startIndex);
	}
	
	public void AddDataToCache(byte[] appendData, int startIndex, int count) throws Exception{
		synchronized (syncObject) {
			if(startIndex + count > appendData.length)
			{
				throw new Exception("索引超出范围");
			}
			
			//若添加数据大于缓冲区 只取后添加的有效数据
			if(count > m_data.length)
			{
				startIndex = startIndex + (count - m_data.length);
				count = m_data.length;
			}
			
			//缓冲区空间不足时丢弃最旧的数据
			if(count + DataLen > m_data.length)
			{
				int moveDataLen = count + DataLen - m_data.length;
				DataIndex = (DataIndex + moveDataLen) % m_data.length;
				DataLen = DataLen - moveDataLen;
			}
			
			for(int i=0; i<count; i++)
			{
				// The position is absolute and may pass the array end; setDataCache wraps it.
				setDataCache(DataIndex + DataLen + i, appendData[startIndex + i]);
			}
			DataLen = DataLen + count;
		}
	}
	
	public void ClearDataFromCache(int count) throws Exception{
		synchronized (syncObject) {
			if(count < 0)
			{
				throw new Exception("从缓冲区中移除的数据必须大于0");
			}
			if(count > DataLen)
			{
				throw new Exception("从缓冲区中移除的数据大于缓冲区中实际数据");
			}
			// Wrapped like the overflow path above, so the index never passes int's limit.
			DataIndex = (DataIndex + count) % m_data.length;
			DataLen = DataLen - count;
		}
	}
	
	byte[] m_data;
	private int DataLen; //数据长
	private int DataIndex;//数据当前索引
	
	
	public byte getDataCache(int index)
	{
		// Java's % keeps the sign, so -3 % 8 is -3, which the next line maps to 5.
		index = index % m_data.length;
		if(index < 0) index = index + m_data.length;
		return m_data[index];
	}
	public int getDataLen()
	{
		return DataLen;
	}
	public int getDataIndex()
	{
		return DataIndex;
	}
	
	private void setDataCache(int index, byte setData)
	{
		index = index % m_data.length;
		if(index < 0) index = index + m_data.length;
		m_data[index] = setData;
	}
	
	private void setDataLen(int dataLen)
	{
		synchronized (syncObject) {
			DataLen = dataLen;
		}
	}
	private void setDataIndex(int dataIndex)
	{
		synchronized (syncObject) {
			DataIndex = dataIndex;
		}
	}
}
