package zalvivel.android.protocol;

/*
 * 检查帧格式后返回的结果
 * */
public class CheckDataCacheResult
{
	/**
	 * Leaves Result and CheckNextFrame false, so DataProcess stops scanning until more data is
	 * added.
	 */
	public CheckDataCacheResult(){
		CheckNextFrame = false;
	}
	public CheckDataCacheResult(boolean result, int startIndex, int count){
		Result = result;
		StartIndex = startIndex;
		Count = count;
		CheckNextFrame = false;
	}
	
	//检查结果 若为true 则应处理帧数据并移除，若为false则可能不是一帧数据
	public boolean Result; 
	//Result为true时有效 开始位置
	public int StartIndex;
	//Result为true时有效 帧长
	public int Count;
	
	//在Result为false时有效 是否检测下一帧
	public boolean CheckNextFrame;
	//在Result为false，CheckNextFrame为true时有效 下一帧检测的数据启点
	public int CheckNextFrameStartPosition;
}
