package solvazo;

/**
 * Where the develop values start in the sequence table: the table's model columns are #, file,
 * KF, date, ISO, shutter, aperture, then one column a value of {@link solvazo.photo.MatchMode#VALUES}.
 */
final class TransitionSettings {
	static final int frameOffset = 7;

	private TransitionSettings() {
	}
}
