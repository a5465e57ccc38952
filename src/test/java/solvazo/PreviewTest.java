/*
 * Exercises the preview, playback, the EXIF column toggle, tab memory, task cancelling and the log
 * dialog of the shared main window. Each test loads a generated folder through TestSupport and
 * changes Swing state only on the event thread through edt. Before asserting, it calls idle so
 * that queued background tasks and their done callbacks have run. Preview contents are checked by
 * painting the component into an image and reading one pixel.
 */
package solvazo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;

import org.junit.jupiter.api.Test;

import tasks.BackgroundTask;

class PreviewTest {

	/**
	 * Paints the preview into an offscreen image and returns the colour three pixels below the
	 * top, halfway across; the test below expects dark grey there once the zoom is raised.
	 */
	private static int topCentre(PreviewImage preview) throws Exception {
		return TestSupport.edt(() -> {
			BufferedImage shot = new BufferedImage(preview.getWidth(), preview.getHeight(), BufferedImage.TYPE_INT_RGB);
			preview.paint(shot.getGraphics());
			return shot.getRGB(preview.getWidth() / 2, 3);
		});
	}

	@Test
	void theSliderShowsItsFrameAndTheZoomScalesIt() throws Exception {
		MainFrame window = TestSupport.load(TestSupport.photos("preview", 3));
		TestSupport.edt(() -> window.controls.getSliderPanel().getSlider().setValue(2));
		TestSupport.idle();
		// The assert expects a 540-pixel-high thumbnail although the generated photos are only 48
		// high.
		assertEquals(2, window.table().getSelectedRow());
		assertEquals(540, window.photos.get(2).getThumbnail().getHeight());
		int third = topCentre(window.preview);
		assertNotEquals(Color.DARK_GRAY.getRGB(), third);
		TestSupport.edt(() -> window.viewer.zoomSlider.setValue(25));
		TestSupport.idle();
		assertEquals(Color.DARK_GRAY.getRGB(), topCentre(window.preview));
		TestSupport.edt(() -> {
			window.viewer.zoomSlider.setValue(0);
			// With rows 0 and 2 selected, slider value 1 must show the second selected row, photo
			// 2, so the pixel matches the one read earlier; value 0 then shows photo 0, whose
			// shade differs.
			window.table().setRowSelectionInterval(0, 0);
			window.table().addRowSelectionInterval(2, 2);
			window.controls.getSliderPanel().getSlider().setValue(1);
		});
		TestSupport.idle();
		assertEquals(third, topCentre(window.preview));
		TestSupport.edt(() -> window.controls.getSliderPanel().getSlider().setValue(0));
		TestSupport.idle();
		assertNotEquals(third, topCentre(window.preview));
	}

	@Test
	void playbackWalksTheFramesAndStops() throws Exception {
		MainFrame window = TestSupport.load(TestSupport.photos("playback", 4));
		List<Integer> shown = new ArrayList<Integer>();
		TestSupport.edt(() -> {
			window.frameSlider.setValue(0);
			window.controls.getSliderPanel().getSlider().setValue(1);
			// The listener is added only after both sliders are placed, so the list holds just the
			// values playback sets: from frame 1 up to the last frame 3, then back to 1 when it
			// ends.
			window.frameSlider.addChangeListener(e -> shown.add(window.frameSlider.getValue()));
		});
		JButton play = TestSupport.find(window.controls, JButton.class, Messages.get("PLAY"));
		TestSupport.edt(() -> play.doClick());
		TestSupport.idle();
		assertEquals(List.of(1, 2, 3, 1), shown);
		assertTrue(MainFrame.finished);
		TestSupport.edt(() -> {
			window.controls.loopBox.setSelected(true);
			play.doClick();
		});
		// With looping on, playback is still running after 300 ms, so finished stays false until
		// the window's play button is clicked again.
		Thread.sleep(300);
		assertFalse(MainFrame.finished);
		TestSupport.edt(() -> window.playButton.doClick());
		TestSupport.idle();
		assertTrue(MainFrame.finished);
		assertFalse(window.playButton.isEnabled());
		// a cancel that comes between two frames leaves only the interrupt flag set
		PlaybackTask looping = new PlaybackTask(window.controls, "PLAYBACK", 0, 4, false, new int[] {0, 1, 2, 3}, true, 0);
		Thread cancelled = new Thread(() -> {
			Thread.currentThread().interrupt();
			looping.run();
		});
		cancelled.setDaemon(true);
		cancelled.start();
		cancelled.join(5000);
		assertFalse(cancelled.isAlive());
		TestSupport.idle();
	}

	@Test
	void theExifToggleShowsTheExifColumnsWithTheirData() throws Exception {
		java.io.File folder = TestSupport.photos("exiftoggle", 2);
		TestSupport.exif(folder, "-ISO=800");
		MainFrame window = TestSupport.load(folder);
		JToggleButton toolbarToggle = TestSupport.find(window.getContentPane(), JToggleButton.class, Messages.get("EXIF"));
		TestSupport.edt(() -> toolbarToggle.doClick());
		TestSupport.idle();
		// Column 4 holds the ISO: a positive width shows it and zero hides it, and row 1 must read
		// the 800 written by exiftool.
		assertTrue(window.table().getColumnModel().getColumn(4).getWidth() > 0);
		assertEquals("800", window.table().getValueAt(1, 4));
		assertTrue(window.embeddedPreviews);
		TestSupport.edt(() -> toolbarToggle.doClick());
		TestSupport.idle();
		assertEquals(0, window.table().getColumnModel().getColumn(4).getWidth());
	}

	@Test
	void theChosenTabIsRememberedAndCancelStopsTheRunningTask() throws Exception {
		MainFrame window = TestSupport.window();
		JTabbedPane tabs = TestSupport.find(window.getContentPane(), JTabbedPane.class, null);
		TestSupport.edt(() -> tabs.setSelectedIndex(1));
		// Selecting a tab is stored straight into Settings.selectedTab, with no save step.
		assertEquals(1, Settings.selectedTab);
		TestSupport.edt(() -> tabs.setSelectedIndex(0));
		BackgroundTask longTask = new BackgroundTask("LONG", true) {
			@Override
			protected Object doInBackground() throws InterruptedException {
				Thread.sleep(60000);
				return "done.";
			}
		};
		// Adding to the queue's list starts the task; after a short wait it is inside its
		// minute-long sleep, and the Cancel button must cancel it rather than wait for it.
		MainFrame.taskQueue.tasks.add(longTask);
		Thread.sleep(200);
		TestSupport.edt(() -> TestSupport.find(window.getContentPane(), JButton.class, Messages.get("CANCEL")).doClick());
		TestSupport.idle();
		assertTrue(longTask.isCancelled());
	}

	@Test
	void theLogIsShownInADialog() throws Exception {
		TestSupport.load(TestSupport.photos("log", 1));
		TestSupport.command("SHOWLOG");
		// The log must already contain the load message for the one photo, and OK closes the
		// dialog.
		assertTrue(TestSupport.find(TestSupport.dialog(), JTextArea.class, null).getText().contains("Loaded 1 photos"));
		TestSupport.answer(null, "OK");
	}
}
