package solvazo;

/**
 * The UI scaling of this run, taken from Settings when it is first asked for (after Settings are
 * loaded at start), so a changed scaling takes effect at the next start.
 */
public final class AppContext {
	private static AppContext instance;

	private final float uiScaling;

	private AppContext(float uiScaling) {
		this.uiScaling = uiScaling;
	}

	public static synchronized AppContext getInstance() {
		if (instance == null) {
			instance = new AppContext(Settings.uiScaling);
		}
		return instance;
	}

	public int scale(int size) {
		return Math.round(size * uiScaling);
	}

	public float getUiScaling() {
		return uiScaling;
	}

	public float getSmallFontSize() {
		return 11F * uiScaling;
	}
}
