/*
 * Checks the settings dialog. OK stores valid values, which are written to the properties file
 * when the main window closes; Cancel discards edits; and a value out of range is refused with a
 * message while the dialog stays open. The about and register commands are checked here as well.
 * The static Settings fields are shared between tests, so the values that tests change are reset
 * and saved after each test.
 */
package app.settings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import solvazo.Messages;
import solvazo.Settings;
import solvazo.TestSupport;

class SettingsPanelTest {

	private static SettingsPanel open() throws Exception {
		TestSupport.window();
		TestSupport.command("SETTINGS");
		// The panel is looked up inside whichever dialog the command shows.
		return TestSupport.find(TestSupport.showing(JDialog.class, false), SettingsPanel.class, null);
	}

	/** Presses OK; a refused value shows a message, which is returned (null when none). */
	private static String ok(SettingsPanel panel, boolean refused) throws Exception {
		// The click is queued with invokeLater because a refused value opens a modal message,
		// which would block the event thread until it is answered here.
		SwingUtilities.invokeLater(() -> TestSupport.find(panel, JButton.class, Messages.get("OK")).doClick());
		if (!refused) {
			TestSupport.idle();
			return null;
		}
		String message = (String) TestSupport.find(TestSupport.dialog(), JOptionPane.class, null).getMessage();
		TestSupport.answer(null, "OK");
		return message;
	}

	/** What closing the main window does, without closing it: the settings are saved. */
	private static void closeWindow() throws Exception {
		// Calling windowClosing on each listener saves the settings while the window stays open
		// for the tests that follow.
		for (java.awt.event.WindowListener listener : TestSupport.window().getWindowListeners()) {
			listener.windowClosing(null);
		}
	}

	@AfterEach
	void restore() throws Exception {
		// Resets the values that tests change and then saves, so the stored file matches these
		// values for the next test.
		Settings.playbackFps = 25;
		Settings.language = "en_US";
		Settings.exifToolPath = "exiftool";
		Settings.preferredProcessVersion = 6.6;
		Settings.referenceAreaX1 = 0F;
		Settings.referenceAreaX2 = 1F;
		closeWindow();
	}

	@Test
	void okStoresTheChangesAndTheyOutlastARestart() throws Exception {
		Settings.preferredProcessVersion = 5.7;
		SettingsPanel panel = open();
		// A preferred version of 5.7 is expected to show as LR3. Pressing OK without touching the
		// combo keeps 5.7.
		assertEquals("LR3", panel.processVersionCombo.getSelectedItem());
		TestSupport.edt(() -> {
			panel.fpsField.setText("12");
			panel.languageCombo.setSelectedIndex(1);
			panel.exifToolPathField.setText("/usr/local/bin/exiftool");
		});
		ok(panel, false);
		assertFalse(panel.isShowing());
		assertEquals(12, Settings.playbackFps);
		assertEquals(5.7, Settings.preferredProcessVersion);
		closeWindow();
		java.util.Properties stored = new java.util.Properties();
		// The saved file sits under the test home and holds the values typed earlier; language
		// index 1 is stored as de_DE.
		try (java.io.InputStream in = new java.io.FileInputStream(new java.io.File(TestSupport.HOME, ".solvazo/settings.properties"))) {
			stored.load(in);
		}
		assertEquals("12", stored.getProperty("playbackFps"));
		assertEquals("de_DE", stored.getProperty("language"));
		assertEquals("/usr/local/bin/exiftool", stored.getProperty("exifToolPath"));
	}

	@Test
	void cancelKeepsTheSettings() throws Exception {
		SettingsPanel panel = open();
		TestSupport.edt(() -> panel.fpsField.setText("30"));
		TestSupport.edt(() -> TestSupport.find(panel, JButton.class, Messages.get("CANCEL")).doClick());
		assertFalse(panel.isShowing());
		// After Cancel, the typed 30 is not stored.
		assertEquals(25, Settings.playbackFps);
	}

	@Test
	void okRefusesFpsAndScalingOutOfRangeAndBoundsTheReferenceArea() throws Exception {
		SettingsPanel panel = open();
		// 4 and 61 lie outside the accepted rate while 60 lies inside it; 30.0 is refused because
		// it is not a whole number.
		for (String fps : new String[] {"4", "61", "30.0"}) {
			TestSupport.edt(() -> panel.fpsField.setText(fps));
			assertEquals(Messages.get("PLEASE.ENTER.A.NUMBER.FOR.FPS"), ok(panel, true), fps);
			assertTrue(panel.isShowing());
		}
		TestSupport.edt(() -> {
			panel.fpsField.setText("60");
			panel.uiScalingField.setText("3.5");
		});
		// The factor 3.5 is refused, yet the valid 60 is already stored. The rate is therefore
		// applied before the factor is checked.
		assertEquals(Messages.get("PLEASE.ENTER.CORRECT.FACTOR"), ok(panel, true));
		assertEquals(60, Settings.playbackFps);
		TestSupport.edt(() -> {
			// Spaces around the factor are accepted. An x1 of -0.2 is raised to 0, while an x2 of
			// 0.5 is kept.
			panel.uiScalingField.setText(" 1.0 ");
			panel.x1Field.setText("-0.2");
			panel.x2Field.setText("0.5");
		});
		ok(panel, false);
		assertFalse(panel.isShowing());
		assertEquals(0F, Settings.referenceAreaX1);
		assertEquals(0.5F, Settings.referenceAreaX2);
	}

	@Test
	void aboutShowsTheVersionAndRegisterRefusesEveryKey() throws Exception {
		TestSupport.window();
		TestSupport.command("ABOUT");
		String about = (String) TestSupport.find(TestSupport.dialog(), JOptionPane.class, null).getMessage();
		// The about text must name the version and build and point to the licensing information.
		assertTrue(about.contains("SolvaZo 1.0") && about.contains("Build: 1"), about);
		assertTrue(about.contains(Messages.get("YOU.FIND.LICENSING.INFORMATION")));
		TestSupport.answer(null, "OK");
		TestSupport.command("REGISTER");
		// The key is refused. Afterwards the license is still unregistered and DNG conversion
		// stays unavailable.
		TestSupport.answer("AAAA-BBBB-CCCC-DDDD", "OK");
		assertEquals(Messages.get("LICENSE.KEY.REFUSED"), TestSupport.find(TestSupport.dialog(), JOptionPane.class, null).getMessage());
		TestSupport.answer(null, "OK");
		assertFalse(Settings.license.isRegistered());
		assertFalse(Settings.license.canConvertToDng());
	}
}
