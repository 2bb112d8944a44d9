package lib.system.ad;

import lib.system.entry.UtilPos;

/**
 * Banner web frame: a ViewOverlayWebView whose resume() needs no arguments and lays a standard
 * 320x50 banner across the game's 640 units of width.
 */
public class ViewBannerAdFrame extends ViewOverlayWebView
{
	// The last padding asked for; resume() rebuilds the spacer with it, so a pause keeps the place.
	private int _underPadding = 0;

	public ViewBannerAdFrame()
	{
		super();
	}

	@Override
	public void changeUnderPadding(int under_padding)
	{
		_underPadding = under_padding;
		super.changeUnderPadding(under_padding);
	}

	public void resume()
	{
		// 640 game units wide at the 320x50 ratio: rw = 640*rg, rh = 100*rg.
		resume((int)UtilPos.ox(), _underPadding, 640, 50, 320);
		// resume() builds the web view hidden; setting the visibility again loads the page when shown.
		setVisibility(getVisibility());
	}
}
