package solvazo;

/**
 * The licence state. No key can be verified, so its answers are those of an unregistered copy.
 */
public final class License {

	public boolean isRegistered() {
		return false;
	}

	public boolean isCommercial() {
		return false;
	}

	public boolean isPro() {
		return false;
	}

	public boolean isProPlus() {
		return false;
	}

	public boolean isUnlimited() {
		return false;
	}

	public boolean needsLicense() {
		return true;
	}

	public boolean needsCommercialLicense() {
		return true;
	}

	public boolean canConvertToDng() {
		return false;
	}
}
