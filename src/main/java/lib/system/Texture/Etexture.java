package lib.system.Texture;

/**
 * One GL texture shared by every EtextureCharcter cut from the same path. TextureManager fills and
 * counts it.
 */
public class Etexture {
	public int		_texid		= -1;//GLのテクスチャID(-1:未生成)
	public boolean	_filter		= true;//true:線形補間 false:ドット絵
	public MesPack	_pack		= null;//生成元(再生成で使う)
	public int		_createCnt	= 1;//参照数(登録した時点で1)
	public int		_width		= 0;//画像サイズ
	public int		_height		= 0;
	public int		_sizex		= 0;//テクスチャサイズ(2^n)
	public int		_sizey		= 0;
}
