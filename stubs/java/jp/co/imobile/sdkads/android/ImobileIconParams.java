// Stand-in for the i-mobile ad SDK's ImobileIconParams (jp.co.imobile.sdkads.android); the ad service
// is not rebuilt here. It only stores the icon settings the game sets.
package jp.co.imobile.sdkads.android;

public class ImobileIconParams {
	private int iconNumber;
	private boolean titleShadowEnable;
	private String titleFontColor;
	private boolean titleEnable;
	private int viewLayoutWidth;

	public void setIconNumber(int number) {
		iconNumber = number;
	}

	public void setIconTitleShadowEnable(boolean enable) {
		titleShadowEnable = enable;
	}

	public void setIconTitleFontColor(String color) {
		titleFontColor = color;
	}

	public void setIconTitleEnable(boolean enable) {
		titleEnable = enable;
	}

	public void setIconViewLayoutWidth(int width) {
		viewLayoutWidth = width;
	}

	@Override
	public String toString() {
		return "icons=" + iconNumber + " width=" + viewLayoutWidth + " title=" + titleEnable
				+ " shadow=" + titleShadowEnable + " color=" + titleFontColor;
	}
}
