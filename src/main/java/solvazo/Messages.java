package solvazo;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The user texts, in the language of Settings.language (English where a text has no
 * translation).
 */
public final class Messages {

	private Messages() {
	}

	public static String get(String key) {
		String[] language = Settings.language.split("_");
		Locale locale = language.length > 1 ? new Locale(language[0], language[1]) : new Locale(language[0]);
		try {
			return ResourceBundle.getBundle("solvazo/messages", locale).getString(key);
		} catch (MissingResourceException e) {
			MainFrame.log.warn("Missing text: " + key);
			return key;
		}
	}
}
