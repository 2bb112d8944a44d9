/*
 * Holds the wrapping and spacing values that MessagePacket reads while laying out characters; the
 * fields are public, so changing a shared instance affects every packet using it the next time
 * each one lays out.
 */
package lib.system.core;

/**
 * MessagePacketで指定できる描画ルールのクラス。
 * 既存のMessagePacketオブジェクトの描画ルールを動的に変化させることが可能。
 */
public class MessageRule
{
	/** 一度の行に表示できる文字数 */
	public int oneLineCharNum = 15;

	/** 一度の行に表示できる横幅 */
	public int oneLineCharWidth = 99999;

	/** 文字の間隔(文字幅の倍率) */
	public float charPadding = 1.0f;

	/** 行の間隔(フォントの高さの倍率) */
	public float linePadding = 1.0f;
	
	public MessageRule( int oneLineCharNum, int oneLineCharWidth, float charPadding, float linePadding )
	{
		this.oneLineCharNum = oneLineCharNum;
		this.oneLineCharWidth = oneLineCharWidth;
		this.charPadding = charPadding;
		this.linePadding = linePadding;
	}
}
