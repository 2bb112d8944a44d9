package lib.system.Texture;

import android.graphics.Bitmap;
import android.graphics.Paint;

/**
 * One texture request. MES and paint are set for text; otherwise the image comes from
 * _setting_texture or, when that is null, from TEXPATH in assets.
 */
public class MesPack {
	public int		_sx		= 0;//切り出し範囲
	public int		_sy		= 0;
	public int		_ex		= 0;
	public int		_ey		= 0;
	public String	TEXPATH	= null;//テクスチャのパス
	public String	NAME	= null;//登録名
	public String	MES		= null;//文字テクスチャの文字列
	public Paint	paint	= null;//文字テクスチャの描画設定
	public Bitmap	_setting_texture = null;//渡された画像
	public boolean	_reload	= false;//新しいサーフェスで読み直す(登録数は数え直さない)
}
