/*
 * Identity curve: the clamped progress comes back unchanged, so 0.25 gives 0.25.
 */
package lib.system.Texture;

//等速
public class EasingLinear extends Easing {
	@Override
	protected double ease(double t){
		return t;
	}
}
