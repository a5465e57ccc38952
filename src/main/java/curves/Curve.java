package curves;

/**
 * The shape of a transition between two keyframes: value(t) maps the position 0..1 between them to
 * the share 0..1 of the change. The index is the keyframe the transitions start from.
 */
public abstract class Curve {
	private int index = 0;

	public abstract float value(float t);

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}
}
