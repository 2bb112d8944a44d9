package lib.system.Texture;

/**
 * 指数加速(ゆっくり始まり最後に速くなる)。2^(10(t-1)), with 0 at t=0 exactly.
 */
public class EasingExpoIn extends Easing {
	@Override
	protected double ease(double t){
		if(t == 0.0){
			return 0.0;
		}
		return Math.pow(2.0, 10.0 * (t - 1.0));
	}
}
