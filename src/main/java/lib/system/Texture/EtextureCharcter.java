package lib.system.Texture;

/**
 * A named cut of a texture. End coordinates of 0 mean the whole texture.
 */
public class EtextureCharcter {
	public String	_path			= null;//テクスチャのパス
	public String	_name			= null;//登録名
	public int		_sx				= 0;//切り出し開始
	public int		_sy				= 0;
	public int		_ex				= 0;//切り出し終了
	public int		_ey				= 0;
	public int		_createCntChar	= 0;//参照数
}
