/*
 * Delivers one parsed frame to the frame listener. run() is called directly, so the listener runs
 * on the caller's thread.
 */
package zalvivel.android.protocol;

/*
 * 解析出一帧数据后处理过程
 * */
class DoOneFrame implements Runnable
{
	public DoOneFrame(OnFrameDataReceivedListener frameDataReceived, byte[] data)
	{
		FrameDataReceived = frameDataReceived;
		frameData = data;
	}
	
	OnFrameDataReceivedListener FrameDataReceived;
	byte[] frameData;

	@Override
	public void run()
	{
		if(FrameDataReceived != null)
		{
			// The sender passed is this DoOneFrame object, not the DataProcessing instance.
			FrameDataReceived.OnFrameDataReceived(this, frameData);
		}
	}
}
