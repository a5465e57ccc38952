/*
 * Checks that Settings.save writes both static and instance fields and that Settings.load reads
 * them back. The static fields are changed after saving, so the asserted values can only come from
 * the stored settings. The finally block restores the fields and saves a fresh Settings so no test
 * values remain stored.
 */
package solvazo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class SettingsTest {

	@Test
	void storedSettingsSurviveASaveAndALoad() {
		Settings settings = new Settings();
		settings.importDestinationFolder = "/photos/in";
		int fps = Settings.playbackFps;
		String exifTool = Settings.exifToolPath;
		try {
			Settings.playbackFps = 12;
			Settings.exifToolPath = "/opt/exiftool";
			Settings.referenceAreaX2 = 0.75F;
			Settings.showBuildNumber = true;
			settings.save();
			Settings.playbackFps = 30;
			Settings.exifToolPath = "exiftool";
			Settings.referenceAreaX2 = 1F;
			Settings.showBuildNumber = false;
			// load sets the static fields in place and returns an object carrying the instance
			// fields.
			Settings loaded = Settings.load();
			assertEquals(12, Settings.playbackFps);
			assertEquals("/opt/exiftool", Settings.exifToolPath);
			assertEquals(0.75F, Settings.referenceAreaX2);
			assertEquals(true, Settings.showBuildNumber);
			assertEquals("/photos/in", loaded.importDestinationFolder);
		} finally {
			Settings.playbackFps = fps;
			Settings.exifToolPath = exifTool;
			Settings.referenceAreaX2 = 1F;
			Settings.showBuildNumber = false;
			new Settings().save();
		}
	}
}
