/*
 * Callback that receives the bytes of each complete frame.
 */
package zalvivel.android.protocol;

//接收完一帧数据后的回调
public interface OnFrameDataReceivedListener
{
	public void OnFrameDataReceived(Object sender, byte[] frameData);
}
