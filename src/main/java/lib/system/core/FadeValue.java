/*
 * Drives one timed fade of a colour's level between 0 and 1. setFade() chooses the start and
 * target level and, for the black and white effects, the colour, then starts the clock; update()
 * must be called regularly to move resultAlpha() in a straight line from start to target. After
 * the target is reached the fade reports itself running until the eleventh update at the target,
 * then stops and notifies its listener.
 */
package lib.system.core;

import android.graphics.Color;

import lib.system.entry.Util;

public class FadeValue extends Util
{
	//色
	private int _color = Color.BLACK;
	/**
	 * -1 matches no effect constant, so the first setFade() is accepted; release() resets it so a
	 * finished effect can be started again.
	 */
	private int _lasttype = -1;

	//フェードさせる項目
	private float _fromFade = 0.0f;//明度初期値
	private float _toFade = 0.0f;//明度目標値
	private float _resultAlpha = 0.0f;//明度経過
	private FunctionalViewListenar _currentListenar = null;//フェード終了を通知する

	//フェード実行中フラグ
	private boolean _go = false;

	//時間の制御
	private long _start = 0;
	private long _interval = 0;

	private int _cnt = 0;

	//状態(フェードのさせ方)指定定数
	public static final int EFFECT_NONE = 0;
	public static final int EFFECT_BLACKOUT = 1;
	public static final int EFFECT_WHITEOUT = 2;
	public static final int EFFECT_FADEOUT = 3;
	public static final int EFFECT_BLACKIN = 4;
	public static final int EFFECT_WHITEIN = 5;
	public static final int EFFECT_FADEIN = 6;

	public FadeValue(int initial_type)
	{
		setFade(initial_type, null, 0);
	}

	public int color()
	{
		return _color;
	}

	/**
	 * リソース解放
	 */
	@Override
	public void destroy()
	{
		// Goes through release(), so a waiting listener is notified even when the fade is cut
		// short.
		release();
	}

	public boolean isWakeup()
	{
		return _go;
	}

	/**
	 * リソース解放
	 */
	private void release()
	{
		_go = false;
		_lasttype = -1;

		if(_currentListenar != null)
		{
			_currentListenar.onFadeEnd();
			_currentListenar = null;
		}
	}

	public float resultAlpha()
	{
		return _resultAlpha;
	}

	/**
	 * 目的の表示にふわっと変化させます。
	 * 現在のEFFECTと同じ型を指定しても無視されます。
	 * フェード終了検出にはリスナーを使用します。
	 *
	 * @param type 表示変化タイプ
	 * @param listenar フェード終了を通知する(呼び出し元を外す場合nullで可)
	 * @param msec ms時間
	 * @return ブルタイプで呼び出しが受け付けられたかを返します。
	 */
	public boolean setFade(int type, FunctionalViewListenar listenar, int msec)
	{
		boolean bret = false;

		// Requesting the type still in progress is ignored and returns false.
		if(_lasttype != type)
		{
			_lasttype = type;

			float fromFade = 0;//明度初期値
			float toFade = 0;//明度目標値

			switch(type)
			{
			// Unknown types act as EFFECT_NONE: the level stays 0 and the duration is forced to 0.
			case EFFECT_NONE:
			default:
				fromFade = 0.0f;
				toFade = 0.0f;
				msec = 0;
				break;

			case EFFECT_BLACKOUT:
				_color = Color.BLACK;
				fromFade = 0.0f;
				toFade = 1.0f;
				break;

			// FADEOUT and FADEIN keep whatever colour an earlier effect set.
			case EFFECT_FADEOUT:
				fromFade = 0.0f;
				toFade = 1.0f;
				break;

			case EFFECT_WHITEOUT:
				_color = Color.WHITE;
				fromFade = 0.0f;
				toFade = 1.0f;
				break;

			case EFFECT_BLACKIN:
				_color = Color.BLACK;
				fromFade = 1.0f;
				toFade = 0.0f;
				break;

			case EFFECT_FADEIN:
				fromFade = 1.0f;
				toFade = 0.0f;
				break;

			case EFFECT_WHITEIN:
				_color = Color.WHITE;
				fromFade = 1.0f;
				toFade = 0.0f;
				break;

			}

			// A new fade replaces any listener still waiting, which then gets no onFadeEnd call.
			wakeup(listenar, fromFade, toFade, msec);
			bret = true;
		}

		return bret;
	}

	/**
	 * 経過時間に応じて明度を更新します。
	 */
	public void update()
	{
		if(_go)
		{
			long now = System.currentTimeMillis();

			float alpha = 0.0f;
			_resultAlpha = alpha;

			if(0 != _interval)
			{
				// Linear progress: FADEIN over 2000 ms at 500 ms gives alpha 0.25 and result 0 *
				// 0.25 + 1 * 0.75 = 0.75; clamping covers a clock stepping back or time past the
				// end.
				alpha = (float)(now - _start)*1.0f / _interval;

				if(alpha < 0.0f)
				{
					alpha = 0.0f;
				}

				if(1.0f < alpha)
				{
					alpha = 1.0f;
				}

				_resultAlpha = (_toFade * alpha + _fromFade * (1.0f - alpha));
			}
			else
			{
				// A zero duration jumps straight to the target.
				alpha = 1.0f;
				_resultAlpha = _toFade;
			}

			if(1.0f <= alpha)
			{
				if(10 < ++_cnt) {
					release();
				}
			}
		}
	}

	/**
	 * フェードの割合を指定して開始する。
	 *
	 * @param listenar フェード終了を通知する
	 * @param fromFade フェード何パーセントから開始するか
	 * @param toFade フェード何パーセントで終了するか
	 * @param msec ms時間で指定
	 */
	private void wakeup(FunctionalViewListenar listenar, float fromFade, float toFade, float msec)
	{
		long now = System.currentTimeMillis();
		_start = now;
		_interval = (long)msec;
		_fromFade = fromFade;
		_toFade = toFade;
		_go = true;
		_currentListenar = listenar;
		// Restarts the count of updates made after the target is reached.
		_cnt = 0;
	}
}
