package lib.system.entry;

/**
 * Settings BaseActivity.onCreate stores for the engine: frame rate and the two log switches.
 */
public class BaseActivityParam {
	private static final BaseActivityParam _instance = new BaseActivityParam();
	public static BaseActivityParam instance(){ return _instance; }

	// 設定前に参照されても割り算が壊れないよう30fpsで始める
	private int		_fps			= 30;
	private boolean	_loggingFile	= false;
	private boolean	_logging		= false;

	private BaseActivityParam(){}

	public void activitySetting(int fps,boolean loggingFile,boolean logging){
		_fps = fps;
		_loggingFile = loggingFile;
		_logging = logging;
	}

	public int fps(){ return _fps; }
	//1フレームのミリ秒(30fpsで33)
	public int fpsi(){ return 1000 / _fps; }
	//log.txt に書き出す
	public boolean loggingFile(){ return _loggingFile; }
	//android.util.Log に出す
	public boolean logging(){ return _logging; }
}
