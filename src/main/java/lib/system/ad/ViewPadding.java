package lib.system.ad;

import android.view.View;
import android.widget.LinearLayout;

import lib.system.entry.UtilWithConext;

/**
 * Empty spacer: ViewOverlayWebView puts it under its web view, so its height lifts the web view up
 * from the bottom of the screen.
 */
public class ViewPadding extends View
{
	public ViewPadding(int h)
	{
		super(UtilWithConext.staticContext());
		change(50, h);
	}

	/**
	 * Sets the spacer's size in device pixels; the parent lays it out again.
	 */
	public void change(int w, int h)
	{
		// The parent is a vertical LinearLayout, so its own LayoutParams type is used.
		setLayoutParams(new LinearLayout.LayoutParams(w, h));
	}
}
