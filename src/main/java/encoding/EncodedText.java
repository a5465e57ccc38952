package encoding;

/**
 * A text kept in encoded form. Nothing here decodes it: toString() refuses.
 */
public final class EncodedText {
	private final long[] encoded;

	public EncodedText(long[] encoded) {
		this.encoded = encoded.clone();
	}

	@Override
	public String toString() {
		throw new UnsupportedOperationException("encoded text (" + encoded.length + " words) is not decoded");
	}
}
