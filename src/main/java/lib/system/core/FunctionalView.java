/*
 * Holds a full-screen ImageView whose background colour acts as a fade overlay, fed by three
 * separate fades for effect, scene and resume. update() advances all three, mixes their colours
 * weighted by each level, sums the levels into one opacity clamped to 0..1, and posts the result
 * to the view only when it changed. The resume fade keeps the screen black until the texture
 * manager's check passes, then fades in over two seconds; pause() and resume() rearm this and
 * force the next update to repaint.
 */
package lib.system.core;

import android.graphics.Color;
import android.os.Handler;
import android.widget.FrameLayout;
import android.widget.ImageView;

import lib.system.Texture.core.TextureManager;
import lib.system.entry.UtilWithConext;

public class FunctionalView extends FrameLayout
{
	private ImageView _fadeFrame;

	/**
	 * -1 matches no real level, so the first update always repaints.
	 */
	private float _lastAlpha = -1;
	private int _lastColor = 0;

	private FadeValue _effectFade = null;
	private FadeValue _sceneFade = null;
	private FadeValue _resumeFade = null;
	private boolean _resume = false;

	public FunctionalView()
	{
		super(UtilWithConext.staticContext());
		_fadeFrame = null;

		setBackgroundColor(Color.TRANSPARENT);
		setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		//フェード用のImageViewの作成
		_fadeFrame = new ImageView(UtilWithConext.staticContext());
		_fadeFrame.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		_fadeFrame.setBackgroundColor(Color.TRANSPARENT);
		addView(_fadeFrame);

		//フェードの作成
		_effectFade = new FadeValue(FadeValue.EFFECT_BLACKIN);
		_sceneFade = new FadeValue(FadeValue.EFFECT_BLACKOUT);
		// Starting the resume fade at full black, with _resume set, hides the screen until
		// update() first finds the texture check passing.
		_resumeFade = new FadeValue(FadeValue.EFFECT_BLACKOUT);

		_lastAlpha = -1;
		_lastColor = -1;
		_resume = true;
	}

	public void destroy()
	{
		if(_effectFade != null)
		{
			_effectFade.destroy();
		}
	}

	/**
	 * True while any of the three fades is still running.
	 */
	public boolean isWakeup()
	{
		boolean bret = false;

		if(_effectFade != null)
		{
			bret |= _effectFade.isWakeup();
		}

		if(_sceneFade != null)
		{
			bret |= _sceneFade.isWakeup();
		}

		if(_resumeFade != null)
		{
			bret |= _resumeFade.isWakeup();
		}

		return bret;
	}

	public void pause()
	{
		if(_resumeFade != null)
		{
			_lastAlpha = -1;
			_lastColor = -1;
			// Ignored if the resume fade is still on an unfinished BLACKOUT, since FadeValue drops
			// a repeated type.
			_resumeFade.setFade(FadeValue.EFFECT_BLACKOUT, null, 0);
			_resume = true;
		}
	}

	public void resume()
	{
		_lastAlpha = -1;
		_lastColor = -1;
		_resume = true;
	}

	public boolean setEffectFade(int type, FunctionalViewListenar listenar, int msec)
	{
		boolean bret = false;

		if(_effectFade != null)
		{
			bret = _effectFade.setFade(type, listenar, msec);
		}

		return bret;
	}

	public boolean setResumeFade(int type, FunctionalViewListenar listenar, int msec)
	{
		boolean bret = false;

		if(_resumeFade != null)
		{
			bret = _resumeFade.setFade(type, listenar, msec);
		}

		return bret;
	}

	public boolean setSceneFade(int type, FunctionalViewListenar listenar, int msec)
	{
		boolean bret = false;

		if(_sceneFade != null)
		{
			bret = _sceneFade.setFade(type, listenar, msec);
		}

		return bret;
	}

	public void update()
	{
		float alpha = 0.0f;
		int bitcolor = 0;

		int btR = 0;
		int btG = 0;
		int btB = 0;

		if(_resume)
		{
			// Until this passes, each update re-requests an instant blackout; setFade() ignores
			// the repeat, so the black is not restarted.
			if(TextureManager.instance().chkTexSafe())
			{
				_resume = false;
				_resumeFade.setFade(FadeValue.EFFECT_BLACKIN, null, 2000);
			}
			else
			{
				_resumeFade.setFade(FadeValue.EFFECT_BLACKOUT, null, 0);
			}
		}

		if(_effectFade != null)
		{
			_effectFade.update();
			float fadealpha = _effectFade.resultAlpha();
			bitcolor = _effectFade.color();
			// Each fade adds its channels already scaled by its level.
			btR += (int)(((bitcolor >> 16) & 0xFF) * fadealpha);
			btG += (int)(((bitcolor >> 8) & 0xFF) * fadealpha);
			btB += (int)((bitcolor & 0xFF) * fadealpha);
			alpha += fadealpha;
		}

		if(_sceneFade != null)
		{
			_sceneFade.update();
			float fadealpha = _sceneFade.resultAlpha();
			bitcolor = _sceneFade.color();
			btR += (int)(((bitcolor >> 16) & 0xFF) * fadealpha);
			btG += (int)(((bitcolor >> 8) & 0xFF) * fadealpha);
			btB += (int)((bitcolor & 0xFF) * fadealpha);
			alpha += fadealpha;
		}

		if(_resumeFade != null)
		{
			_resumeFade.update();
			float fadealpha = _resumeFade.resultAlpha();
			bitcolor = _resumeFade.color();
			btR += (int)(((bitcolor >> 16) & 0xFF) * fadealpha);
			btG += (int)(((bitcolor >> 8) & 0xFF) * fadealpha);
			btB += (int)((bitcolor & 0xFF) * fadealpha);
			alpha += fadealpha;
		}

		// Levels add up, so two fades at 0.6 give 1.2, clamped to 1.
		if(alpha < 0.0f)
		{
			alpha = 0.0f;
		}

		if(1.0f < alpha)
		{
			alpha = 1.0f;
		}

		boolean bForce = false;

		//前回と値が変わっていたら描画更新開始
		int la = (int)(_lastAlpha * 1000);
		int na = (int)(alpha * 1000);
		if(la != na)
		{
			_lastAlpha = alpha;
			bForce = true;
		}

		// The sums are scaled by alpha, which the view applies again: divide it out, capped at 255.
		if(0.0f < alpha)
		{
			btR = Math.min(255, (int)(btR / alpha));
			btG = Math.min(255, (int)(btG / alpha));
			btB = Math.min(255, (int)(btB / alpha));
		}
		// Only a white scene fade at 0.5 gives btR 127, divided by 0.5 gives 254 with alpha byte
		// 127; a black and a white fade each at 0.5 give grey 127 at full opacity.
		bitcolor = ((btR & 0xFF) << 16) | ((btG & 0xFF) << 8) | (btB & 0xFF);

		if(_lastColor != bitcolor)
		{
			_lastColor = bitcolor;
			bForce = true;
		}

		if(bForce)
		{
			// The view is changed only through the main looper, whichever thread calls update().
			// The values are taken now, as pause() and resume() may reset the fields before it runs.
			Handler handler = new Handler(this.getContext().getMainLooper());
			final int rgb = (bitcolor & 0xffffff);
			// Level 1.0 gives 255 in the top byte, 0.5 gives 127.
			int a = (int)(alpha * 255);
			final int alfa = ((a & 0xFF) << 24);
			handler.post(new Runnable() {

				@Override
				public void run()
				{
					_fadeFrame.setBackgroundColor(rgb | alfa);
					_fadeFrame.invalidate();
				}
			});
		}
	}
}
