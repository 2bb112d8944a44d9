package lib.system.Texture;

/**
 * 補間カーブ。doing は進行度(経過時間/時間)を受け取り、0..1に収めてからカーブを掛ける。
 * Progress past 1 stays at 1, so a tween ends exactly on its "to" frame.
 */
public abstract class Easing {
	public double doing(float t){
		if(t < 0.0f) t = 0.0f;
		if(t > 1.0f) t = 1.0f;
		return ease(t);
	}
	//t は 0..1
	protected abstract double ease(double t);
}
