package lib.system.ad;

import android.view.View;
import android.widget.FrameLayout;

import lib.system.entry.UtilPos;
import lib.system.entry.UtilWithConext;

/**
 * One row of icon ads (ViewIconAdButton) across the game's 640 units of width, just below the top
 * band (90 units). ADmanager builds it but never shows it.
 */
public class ViewIconAdFrame1 extends FrameLayout
{
	// 4 icons in 4 slots of 160 units; each 100-unit icon is centred in its slot.
	private static final int COUNT = 4;
	private static final int SLOT  = 640 / COUNT;

	public ViewIconAdFrame1()
	{
		this(1);
		setTranslationY(UtilPos.oy() + 90.0f * UtilPos.rg());
	}

	/**
	 * Builds the row with icon numbers first .. first+COUNT-1 and starts loading their images.
	 */
	protected ViewIconAdFrame1(int first)
	{
		super(UtilWithConext.staticContext());
		float rg = UtilPos.rg();
		for (int i = 0; i < COUNT; i++) {
			ViewIconAdButton icon = new ViewIconAdButton(first + i, rg);
			// e.g. ox 0, rg 1.5: x = 45, 285, 525, 765.
			icon.setTranslationX((int)(UtilPos.ox() + (SLOT * i + (SLOT - 100) / 2) * rg));
			this.addView(icon);
			icon.start();
		}
	}

	public void destroy()
	{
		for (int i = 0; i < getChildCount(); i++) {
			View v = getChildAt(i);
			if (v instanceof ViewIconAdButton) {
				((ViewIconAdButton)v).destroy();
			}
		}
		removeAllViews();
	}
}
