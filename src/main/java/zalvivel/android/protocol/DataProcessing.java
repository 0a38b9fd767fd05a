/*
 * Collects incoming byte chunks in a queue and lets at most one worker thread at a time move them
 * into a DataCache ring buffer. The worker repeatedly asks the OnCheckDataCacheListener to find a
 * frame, copies the frame out, drops it and every byte before it from the cache, and hands the
 * copy to FrameDataReceived on the worker thread. A failed check can point the next check at a
 * later offset, and that offset is kept until new data arrive. Listeners read the cache through
 * Count and getDataCache, whose indexes count from the oldest stored byte.
 */
package zalvivel.android.protocol;

import android.util.Log;

import java.util.LinkedList;
import java.util.Queue;

import zalvivel.android.convert.DataConvert;

/*
 * 数据处理类
 * */
public class DataProcessing {
	public DataProcessing(int cacheSize, OnCheckDataCacheListener checkDataCache) throws Exception{
		dataCache = new DataCache(cacheSize);
		CheckDataCache = checkDataCache;
	}
	
	DataCache dataCache;
	
	//收到一帧数据事件
	public OnFrameDataReceivedListener FrameDataReceived;
	//检测数据处理方法 返回结果的Result为true则为找到一帧数据
	OnCheckDataCacheListener CheckDataCache;
	
	public void AddDataToCache(byte[] data){
		AddDataToCache(data, 0);
	}
	
	public void AddDataToCache(byte[] data, int start){
		AddDataToCache(data, start, data.length - start);
	}
	
	Queue<byte[]> pendingChunks = new LinkedList<byte[]>();
	public void AddDataToCache(byte[] data, int start, int count){
		// Queues the range returned by DataConvert.SubByteArray and then makes sure a worker is
		// running.
		byte[] temp = DataConvert.SubByteArray(data, start, count);
		synchronized (pendingChunks) {
			pendingChunks.add(temp);
		}
		StartProcess();
	}
	
	public void ClearCache() throws Exception{
		synchronized (pendingChunks) {
			pendingChunks.clear();
			ClearDataFromCache(0, dataCache.getDataLen());
		}
	}
	
	public int Count(){
		return dataCache.getDataLen();
	}
	
	public byte getDataCache(int index){
		return dataCache.getDataCache(index + dataCache.getDataIndex());
	}

	//移除从缓冲区开头到指定位置结束的数据
	void ClearDataFromCache(int start, int length) throws Exception{
		dataCache.ClearDataFromCache(start + length);
	}
	
	void DataProcess() throws Exception{
		try{
			boolean checkNextFrame = false;
			int checkNextFrameStart = 0;
			while (true) {
				// Holding pendingChunks blocks producers' add calls until this pass, including the
				// frame callback, completes.
				synchronized (pendingChunks) {
					while(!pendingChunks.isEmpty()){
						byte[] data = pendingChunks.remove();
						dataCache.AddDataToCache(data);
						// Fresh data restart the search at offset 0 instead of at a saved later
						// offset.
						checkNextFrame = false;
					}
					// With no checker, queued chunks still fill the cache but no frame is ever
					// taken out.
					if(CheckDataCache == null){
						return;
					}
					CheckDataCacheResult cRet;
					if(checkNextFrame){
						cRet = CheckDataCache.OnCheckDataCache(this, checkNextFrameStart);
					}else{
						cRet = CheckDataCache.OnCheckDataCache(this, 0);
					}
					if (cRet.Result) {
						checkNextFrame = false;
						// Copy before clearing, because clearing moves DataIndex, which
						// GetDataFromCache reads from.
						byte[] data = GetDataFromCache(cRet.StartIndex, cRet.Count);
						ClearDataFromCache(cRet.StartIndex, cRet.Count);
						GetOneFrameData(data);
					} else {
						checkNextFrame = cRet.CheckNextFrame;
						checkNextFrameStart = cRet.CheckNextFrameStartPosition;
						if(!checkNextFrame){
							// With no frame found, the worker exits; finally clears busy and starts
							// a new worker for any chunk queued meanwhile.
							return;
						}
					}
				}
			}
		}
		finally{
			synchronized (lockProcessStatus) {
				busy = false;
			}
			// A chunk queued as this worker left the loop found busy still set; start a worker for it.
			synchronized (pendingChunks) {
				if(!pendingChunks.isEmpty()) StartProcess();
			}
		}
	}
	
	byte[] GetDataFromCache(int start, int count) throws Exception{
		// Example: with DataLen 6, start 3 and count 4 need 7 bytes, so the call throws.
		if(start + count > dataCache.getDataLen()){
			throw new Exception("要读取的数据超出缓冲区中的数据长度");
		}
		byte[] data = new byte[count];
		for (int i = 0; i < data.length; i++)
		{
			data[i] = dataCache.getDataCache(i + start + dataCache.getDataIndex());
		}
		return data;
	}
	
	void GetOneFrameData(byte[] data){
		//收到一帧数据 执行事件
		new DoOneFrame(FrameDataReceived, data).run();
	}
	
	/**
	 * Guarded by lockProcessStatus; true while a worker thread owns DataProcess.
	 */
	boolean busy = false;
	Object lockProcessStatus = new Object();
	private class StartProcessThread extends Thread{
		public void run(){
			try
			{
				// An exception here ends this worker; the finally block in DataProcess still
				// clears busy.
				DataProcess();
			} 
			catch (Exception e)
			{
				e.printStackTrace();
			}
			super.run();
		}
	}
	
	void StartProcess(){
		try{
			synchronized (lockProcessStatus) {
				// A worker is already draining the queue and will pick up the new chunk.
				if(busy) return;
				busy = true;
				StartProcessThread myThread = new StartProcessThread();
				myThread.setPriority(Thread.MAX_PRIORITY);
				myThread.start();
			}
		}catch (Exception e) {
			e.printStackTrace();
			Log.d("TTT", e.getMessage());
		}
	} 
}
