package lib.system.entry;

/**
 * 端末座標とゲーム座標の変換。
 * device = game * rg + o (TextureManager.changeGL の glOrthof と同じ関係)。
 * 縦横比を保ったまま拡大し、余った分は上下または左右に半分ずつ空ける。
 */
public class UtilPos {
	private static int		_gameW	= 0;
	private static int		_gameH	= 0;
	private static float	_rg		= 1.0f;//拡大率
	private static float	_ox		= 0.0f;//左の余白(端末px)
	private static float	_oy		= 0.0f;//上の余白(端末px)

	public static void init(int realW,int realH,int gameW,int gameH){
		_gameW = gameW;
		_gameH = gameH;
		// 640x960 on 720x1280 gives rg 1.125, ox 0 and oy 100.
		float rx = (float)realW / gameW;
		float ry = (float)realH / gameH;
		_rg = Math.min(rx, ry);
		_ox = (realW - gameW * _rg) / 2.0f;
		_oy = (realH - gameH * _rg) / 2.0f;
	}

	public static int gameScreenW(){ return _gameW; }
	public static int gameScreenH(){ return _gameH; }
	public static float rg(){ return _rg; }
	public static float ox(){ return _ox; }
	public static float oy(){ return _oy; }

	//端末座標 -> ゲーム座標
	public static float getHW2GAME_X(float x){ return (x - _ox) / _rg; }
	public static float getHW2GAME_Y(float y){ return (y - _oy) / _rg; }
	//ゲーム座標 -> 端末座標
	public static float getGAME2HW_X(float x){ return x * _rg + _ox; }
	public static float getGAME2HW_Y(float y){ return y * _rg + _oy; }
}
