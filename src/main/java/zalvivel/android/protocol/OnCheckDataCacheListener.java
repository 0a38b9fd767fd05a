package zalvivel.android.protocol;

//检查数据是否正常帧
public interface OnCheckDataCacheListener
{
	//在此处实现帧格式的判断
	public CheckDataCacheResult OnCheckDataCache(DataProcessing sender, int start);
}
