/*
 * Plain holder of a text style: the constructor copies its four arguments into public fields,
 * which callers can still change afterward.
 */
package lib.system.core;

import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * MessagePacketで使うフォント設定(色、サイズ、書体、揃え)。
 */
public class MessageFont
{
	/** 文字色(ARGB) */
	public int color;

	/** 文字サイズ(px) */
	public int textSize;

	/** 書体 */
	public Typeface typeface;

	/** 文字揃え */
	public Paint.Align textAlign;

	public MessageFont( int color, int size, Typeface typeface, Paint.Align align )
	{
		this.color = color;
		this.textSize = size;
		this.typeface = typeface;
		this.textAlign = align;
	}
}
