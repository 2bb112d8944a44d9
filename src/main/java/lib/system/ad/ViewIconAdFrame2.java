package lib.system.ad;

/**
 * The second row of icon ads (icons 5-8); ADmanager shows it for iconAD 3 and moves it to
 * oy + 800*rg itself, across the bottom of the game area.
 */
public class ViewIconAdFrame2 extends ViewIconAdFrame1
{
	public ViewIconAdFrame2()
	{
		super(5);
	}
}
