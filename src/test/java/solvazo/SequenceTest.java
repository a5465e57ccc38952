/*
 * Covers loading a folder of photos into the table and the sidecar data that goes with it. Tests
 * load through the directory chooser or loadSequence, then read the table model. Column 0 numbers
 * rows from 1, column 1 holds the file name and column 2 the keyframe. EXIF data sits in columns 3
 * to 6, and edited values start at TransitionSettings.frameOffset. The Save command writes edits
 * to XMP sidecars and Reload reads them back.
 */
package solvazo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JTable;

import org.junit.jupiter.api.Test;

import solvazo.photo.MatchMode;

class SequenceTest {

	@Test
	void choosingAFolderInTheTreeLoadsOneRowAPhoto() throws Exception {
		File folder = TestSupport.photos("tree", 3);
		// A sidecar written before loading gives photo 1 keyframe 4 and first value -1.25, which
		// the table must show in column 2 and column frameOffset.
		MatchMode first = new MatchMode(new File(folder, "img_01.jpg"));
		first.setKeyframe(4);
		first.setValue(0, -1.25F);
		first.writeXmp();
		MainFrame window = TestSupport.window();
		// Choosing a folder in the chooser is enough to load it and store it as the last folder.
		TestSupport.edt(() -> window.dirChooser.setSelectedFile(folder));
		TestSupport.idle();
		JTable table = window.table();
		assertEquals(3, table.getRowCount());
		assertEquals(1, table.getModel().getValueAt(0, 0));
		assertEquals("img_03.jpg", table.getModel().getValueAt(2, 1));
		assertEquals(4, table.getModel().getValueAt(0, 2));
		assertEquals(-1.25F, table.getModel().getValueAt(0, TransitionSettings.frameOffset));
		assertEquals(folder.getPath(), Settings.lastFolder());
	}

	@Test
	void aPathWithOtherThanAsciiCharactersIsWarnedAboutUnlessTurnedOff() throws Exception {
		File folder = TestSupport.photos("f\u00f6tos", 2);
		MainFrame window = TestSupport.window();
		// invokeLater rather than edt, because the modal warning would block invokeAndWait until
		// answered; after OK the folder still loads.
		javax.swing.SwingUtilities.invokeLater(() -> window.loadSequence(folder, false));
		assertTrue(((String) TestSupport.find(TestSupport.dialog(), javax.swing.JOptionPane.class, null).getMessage()).endsWith(folder.getPath()));
		TestSupport.answer(null, "OK");
		assertEquals(2, window.table().getRowCount());
		// With the check off no dialog appears, which matters because load waits through
		// invokeAndWait and would hang on one.
		Settings.dontCheckPathnames = true;
		try {
			TestSupport.load(TestSupport.photos("f\u00f6tos", 1));
		} finally {
			Settings.dontCheckPathnames = false;
		}
		assertEquals(1, window.table().getRowCount());
	}

	@Test
	void anEditedValueIsSavedToTheSidecarAndBackAfterReload() throws Exception {
		MainFrame window = TestSupport.load(TestSupport.photos("save", 3));
		TestSupport.edt(() -> {
			// Column frameOffset + 1 is value 1, saved as crs:Contrast2012; 0.7 must come out as
			// "+1", and photo 0, unedited and unselected, gets no sidecar.
			window.table().setValueAt(0.7F, 1, TransitionSettings.frameOffset + 1);
			window.table().setRowSelectionInterval(1, 1);
		});
		TestSupport.run("SAVE");
		assertTrue(Files.readString(window.photos.get(1).getXmpFile().toPath()).contains("crs:Contrast2012=\"+1\""));
		assertEquals(false, window.photos.get(0).getXmpFile().exists());
		// Setting 9 in memory and reloading shows 1 again, so Reload reads the sidecar rather than
		// keeping the in-memory value.
		TestSupport.edt(() -> window.photos.get(1).setValue(1, 9F));
		TestSupport.run("RELOAD");
		assertEquals(1F, window.table().getModel().getValueAt(1, TransitionSettings.frameOffset + 1));
	}

	@Test
	void exifColumnsFillAfterReloadingTheExifData() throws Exception {
		File folder = TestSupport.photos("exifreload", 2);
		TestSupport.exif(folder, "-DateTimeOriginal=2026:01:02 10:11:12", "-ISO=400", "-ExposureTime=1/50", "-FNumber=8");
		MainFrame window = TestSupport.load(folder);
		// Loading leaves the EXIF columns empty; only Reload EXIF data fills them, with exposure
		// as a fraction and the f-number with one decimal.
		assertEquals("", window.table().getModel().getValueAt(0, 4));
		TestSupport.run("RELOAD.EXIFDATA");
		assertEquals("2026:01:02 10:11:12", window.table().getModel().getValueAt(0, 3));
		assertEquals("400", window.table().getModel().getValueAt(1, 4));
		assertEquals("1/50", window.table().getModel().getValueAt(1, 5));
		assertEquals("f/8.0", window.table().getModel().getValueAt(1, 6));
	}

	@Test
	void xmpInfoShowsTheFirstSelectedPhotosSidecar() throws Exception {
		MainFrame window = TestSupport.load(TestSupport.photos("xmpinfo", 2));
		TestSupport.edt(() -> {
			// Row 1 gets keyframe 5 and is selected; the sidecar shown must hold it as xmp:Rating.
			window.photos.get(1).setKeyframe(5);
			window.table().setRowSelectionInterval(1, 1);
		});
		TestSupport.command("XMPINFO");
		javax.swing.JDialog dialog = TestSupport.dialog();
		assertTrue(TestSupport.find(dialog, javax.swing.JTextArea.class, null).getText().contains("xmp:Rating=\"5\""));
		TestSupport.answer(null, "OK");
	}
}
