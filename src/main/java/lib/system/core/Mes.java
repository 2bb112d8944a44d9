/*
 * Wraps one MessagePacket built at position 0,0 from a line rule and a font, and forwards text,
 * position, alpha, font and per-frame updates to it. The shorter constructor takes its typeface
 * from Global.font().
 */
package lib.system.core;

import android.graphics.Paint;
import android.graphics.Typeface;

import jp.brironor.global.Global;

import lib.system.Texture.RenderHelper;
import lib.system.entry.Util;

public class Mes extends Util
{
	private MessagePacket _mes = null;

	public Mes(RenderHelper screen, int zorder, int color, int size, Paint.Align align, int retrule, int retrule_width, float speed)
	{
		create(screen, zorder, color, size, align, retrule, retrule_width, speed, Global.font());
	}

	public Mes(RenderHelper screen, int zorder, int color, int size, Paint.Align align, int retrule, int retrule_width, float speed, Typeface typeface)
	{
		create(screen, zorder, color, size, align, retrule, retrule_width, speed, typeface);
	}

	private void create(RenderHelper screen, int zorder, int color, int size, Paint.Align align, int retrule, int retrule_width, float speed, Typeface typeface)
	{
		// The two trailing 1.0f values are the same for every Mes.
		MessageRule m1 = new MessageRule(retrule, retrule_width, 1.0f, 1.0f);
		MessageFont m2 = new MessageFont(color, size, typeface, align);
		_mes = new MessagePacket(screen, 0, 0, zorder, speed, m1, m2);
	}

	@Override
	public void destroy()
	{
		Util.remove(_mes);
	}

	public void setMes(String mes)
	{
		_mes.setGameMes(mes, 0L);
	}

	public void setPos(int x, int y)
	{
		_mes.pos(x, y);
	}

	public void update(long now)
	{
		// Passes the caller's time straight to the packet.
		_mes.update(now);
	}

	public void setAlpha(int alpha)
	{
		_mes.alpha(alpha);
	}

	public void setFont(MessageFont mes_font)
	{
		_mes.setFont(mes_font);
	}

	/**
	 * Gives direct access to the wrapped packet for anything not forwarded here.
	 */
	public MessagePacket get()
	{
		return _mes;
	}
}
