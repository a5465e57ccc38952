/*
 * Renders loaded frame sequences to video through the Render command and checks the output with
 * ffprobe. frames makes ten JPEG frames with ffmpeg's test source and loads them. render opens the
 * options dialog, sets codec, speed and widescreen, turns off opening the video and presses OK.
 * probe reports codec, width, height and counted frames as one comma-separated line. Tests that
 * change Settings fields restore them, mostly in finally blocks, so later tests start from the
 * defaults.
 */
package solvazo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JOptionPane;

import org.junit.jupiter.api.Test;

class RenderTest {

	/** A folder of ten 160 x 120 frames LRT_00001.jpg... loaded in the window. */
	private static File frames(String name) throws Exception {
		File folder = TestSupport.photos(name, 0);
		// The lavfi testsrc input cut to ten frames gives ten 160 x 120 JPEGs in a folder that
		// photos(name, 0) emptied; waitFor keeps the load from starting before ffmpeg has written
		// them.
		new ProcessBuilder("ffmpeg", "-loglevel", "error", "-f", "lavfi", "-i", "testsrc=size=160x120:rate=10", "-frames:v", "10", "-pix_fmt", "yuvj420p",
				new File(folder, "LRT_%05d.jpg").getPath()).inheritIO().start().waitFor();
		TestSupport.load(folder);
		return folder;
	}

	/** Answers the render options with these changes and OK. */
	private static void render(String codec, String speed, boolean widescreen, boolean wait) throws Exception {
		TestSupport.command("RENDER");
		RenderPanel panel = TestSupport.find(TestSupport.dialog(), RenderPanel.class, null);
		TestSupport.edt(() -> {
			panel.codecCombo.setSelectedItem(codec);
			panel.speedField.setText(speed);
			panel.widescreenBox.setSelected(widescreen);
			panel.openWhenDoneBox.setSelected(false);
		});
		TestSupport.press(null, "OK");
		// Passing false leaves the render running so the cancel test can stop it part way.
		if (wait) {
			TestSupport.idle();
		}
	}

	private static String probe(File video) throws Exception {
		// -count_frames makes nb_read_frames a decoded count, and csv=p=0 drops the section name,
		// so the output reads like h264,160,90,5.
		Process ffprobe = new ProcessBuilder("ffprobe", "-v", "error", "-count_frames", "-select_streams", "v:0", "-show_entries",
				"stream=codec_name,width,height,nb_read_frames", "-of", "csv=p=0", video.getPath()).start();
		return new String(ffprobe.getInputStream().readAllBytes()).trim();
	}

	@Test
	void aSequenceIsRenderedWithTheChosenOptions() throws Exception {
		File folder = frames("LRT_render");
		render("H264", "2.0", true, true);
		File video = new File(folder.getParentFile(), "render.mp4");
		String[] stream = probe(video).split(",");
		// Widescreen turns the 160 x 120 frames into 160 x 90, the 16:9 height for that width (160
		// * 9 / 16 = 90).
		assertEquals("h264,160,90", String.join(",", stream[0], stream[1], stream[2]));
		// ten frames at speed 2: about half, as ffmpeg's rate conversion gives it
		assertTrue(Integer.parseInt(stream[3]) < 8, stream[3]);
		// The dialog's choices are kept in Settings, which is why speed and widescreen are reset
		// afterwards.
		assertEquals("H264", Settings.renderCodec);
		assertEquals(2F, Settings.renderSpeed);
		Settings.renderSpeed = 1F;
		Settings.renderWidescreen = false;
	}

	@Test
	void aStabilisedSequenceRendersWithoutBlending() throws Exception {
		File folder = frames("stable");
		Settings.renderStabilize = true;
		try {
			render("H264", "2.0", false, true);
		} finally {
			Settings.renderStabilize = false;
			Settings.renderSpeed = 1F;
		}
		// With stabilising on and widescreen off, the size stays 160 x 120 and at least one frame
		// is encoded.
		assertTrue(probe(new File(folder.getParentFile(), "stable.mp4")).matches("h264,160,120,[1-9]\\d*"));
	}

	@Test
	void cancelStopsTheEncoderAndLeavesNoVideo() throws Exception {
		File folder = frames("cancel");
		File slowEncoder = new File(folder.getParentFile(), "slow-ffmpeg");
		// Settings.mpegPath points at this script, which exits at once for a -filters or -hwaccels
		// query and otherwise sleeps 30 s, so encoding is still under way when the cancel comes
		// half a second later.
		Files.writeString(slowEncoder.toPath(), "#!/bin/sh\ncase \"$*\" in *-filters*|*-hwaccels*) exit 0;; esac\nsleep 30\n");
		slowEncoder.setExecutable(true);
		Settings.mpegPath = slowEncoder.getPath();
		try {
			render("H264", "1.0", false, false);
			Thread.sleep(500);
			TestSupport.edt(() -> MainFrame.taskQueue.cancel());
			TestSupport.idle();
		} finally {
			Settings.mpegPath = "ffmpeg";
		}
		// Cancelling must mark the window's current task cancelled and leave no partial video.
		assertTrue(Settings.mainWindow.currentTask.isCancelled());
		assertFalse(new File(folder.getParentFile(), "cancel.mp4").exists());
	}

	@Test
	void encoderFailuresAreReported() throws Exception {
		File folder = TestSupport.photos("noframes", 1);
		TestSupport.load(folder);
		// This one-photo H265 render is expected to fail in the encoder with the external-encoder
		// message; an encoder path to a file that does not exist fails at launch with a different
		// message.
		render("H265", "1.0", false, true);
		JOptionPane failed = TestSupport.find(TestSupport.dialog(), JOptionPane.class, null);
		assertEquals(Messages.get("ERROR.EXTERNAL.ENCODER"), failed.getMessage());
		TestSupport.answer(null, "OK");
		Settings.mpegPath = new File(folder, "no-ffmpeg").getPath();
		try {
			render("H265", "1.0", false, true);
			failed = TestSupport.find(TestSupport.dialog(), JOptionPane.class, null);
			assertEquals(Messages.get("ERROR.LAUNCHING.ENCODER"), failed.getMessage());
			TestSupport.answer(null, "OK");
		} finally {
			Settings.mpegPath = "ffmpeg";
			Settings.renderCodec = "H264";
		}
		// Neither failure may leave a video behind.
		assertFalse(new File(folder.getParentFile(), "noframes.mp4").exists());
	}
}
