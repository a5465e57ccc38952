package curves;

/** An even transition. */
public final class LinearCurve extends Curve {
	@Override
	public float value(float t) {
		return t;
	}
}
