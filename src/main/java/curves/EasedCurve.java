package curves;

/** A transition that starts and ends gently (smoothstep). */
public final class EasedCurve extends Curve {
	@Override
	public float value(float t) {
		return t * t * (3F - 2F * t);
	}
}
