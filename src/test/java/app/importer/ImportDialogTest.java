/*
 * Drives the import dialog through its commands and checks the file count, the preview, how the
 * options depend on each other, the width check, video frame extraction and the main window's file
 * import. The dialog tests open it with a command, act through its fields on the event thread,
 * wait for idle before asserting and close it at the end, so the next test starts with no dialog
 * showing.
 */
package app.importer;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;
import java.io.File;
import java.util.Arrays;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import solvazo.MainFrame;
import solvazo.Settings;
import solvazo.TestSupport;

class ImportDialogTest {

	/**
	 * Makes sure the main window exists before the command runs, then waits for the dialog to
	 * show; the command decides which tab is selected first.
	 */
	private static ImportDialog open(String command) throws Exception {
		TestSupport.window();
		TestSupport.run(command);
		return TestSupport.showing(ImportDialog.class, false);
	}

	/**
	 * Closes on the event thread and then waits for idle, so no work left over from this dialog
	 * reaches the next test.
	 */
	private static void close(ImportDialog dialog) throws Exception {
		TestSupport.edt(() -> ImportDialog.close(dialog));
		TestSupport.idle();
	}

	@Test
	void theDialogOpensOnBothTabsAndCountsAndPreviewsTheSourceFolder() throws Exception {
		File source = TestSupport.photos("source", 3);
		// A TIFF in a subfolder makes four files. The count of 4 therefore shows that subfolders
		// are scanned, and after JPGs are skipped this file is the one left.
		new File(source, "sub").mkdir();
		ImageIO.write(ImageIO.read(new File(source, "img_01.jpg")), "tif", new File(source, "sub/raw.tif"));
		ImportDialog dialog = open("IMPORT");
		assertEquals(0, dialog.sourceTabs.getSelectedIndex());
		assertFalse(dialog.convertToDngCheck.isEnabled());
		// Choosing a folder is expected to count its files, build a preview and store the folder
		// in the settings.
		TestSupport.edt(() -> dialog.getSourceChooser().setSelectedFile(source));
		TestSupport.idle();
		assertEquals(4, dialog.getFileCount());
		assertNotNull(dialog.previewImage);
		assertEquals(source.getPath(), dialog.mainWindow.settings.importSourceFolder);
		TestSupport.edt(() -> dialog.skipJpgsCheck.doClick());
		TestSupport.idle();
		assertEquals(1, dialog.getFileCount());
		// Import itself is expected to refuse this state with UnsupportedOperationException.
		assertThrows(UnsupportedOperationException.class, () -> ImportDialog.performImport(dialog));
		close(dialog);
		// The video command opens the same dialog on the second tab.
		ImportDialog videoDialog = open("IMPORT.VIDEO");
		assertEquals(1, videoDialog.sourceTabs.getSelectedIndex());
		close(videoDialog);
	}

	@Test
	void theOptionsEnableEachOtherAndAWidthBelow640IsRefused() throws Exception {
		ImportDialog dialog = open("IMPORT");
		TestSupport.edt(() -> {
			// setSelected fires no action event, so the listener is called by hand. The doClick
			// calls below fire the listeners themselves.
			dialog.convertToDngCheck.setSelected(true);
			new ConvertToDngListener(dialog).actionPerformed(null);
		});
		// Each option unlocks the next one: DNG enables lossy, lossy enables size reduction, and
		// size reduction enables the width field.
		assertTrue(dialog.lossyCheck.isEnabled());
		assertFalse(dialog.reduceSizeCheck.isEnabled());
		TestSupport.edt(() -> dialog.lossyCheck.doClick());
		assertTrue(dialog.reduceSizeCheck.isEnabled());
		assertFalse(dialog.widthField.isEnabled());
		TestSupport.edt(() -> dialog.reduceSizeCheck.doClick());
		assertTrue(dialog.widthField.isEnabled() && dialog.widthField.isEditable());
		TestSupport.edt(() -> dialog.widthField.setText("500"));
		// focusLost shows a modal message, so it is queued with invokeLater while the test answers
		// the message. The width of 500 is below 640 and is put back to 1920.
		SwingUtilities.invokeLater(() -> new WidthFocusListener(dialog).focusLost(null));
		TestSupport.answer(null, "OK");
		assertEquals("1920", dialog.widthField.getText());
		// Unticking DNG also clears the options that depend on it.
		TestSupport.edt(() -> dialog.convertToDngCheck.doClick());
		assertFalse(dialog.lossyCheck.isSelected() || dialog.reduceSizeCheck.isSelected());
		close(dialog);
	}

	@Test
	void aPastedVideoIsImportedIntoASubfolderAndLoaded() throws Exception {
		File video = new File(TestSupport.photos("videos", 0), "clip.mp4");
		// ffmpeg writes a five-frame test clip, so exactly five frames are expected after import.
		new ProcessBuilder("ffmpeg", "-loglevel", "error", "-f", "lavfi", "-i", "testsrc=size=160x120:rate=10", "-frames:v", "5",
				video.getPath()).inheritIO().start().waitFor();
		File destination = TestSupport.photos("videoframes", 0);
		ImportDialog dialog = open("IMPORT.VIDEO");
		TestSupport.edt(() -> {
			ImportDialog.setDestinationFolder(dialog, destination);
			// The path is pasted inside quotes, yet the subfolder name taken from it is clip, with
			// no quotes and no extension.
			dialog.pasteField.setText("\"" + video.getPath() + "\"");
			new PasteKeyListener(dialog).keyReleased(new KeyEvent(dialog.pasteField, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_V, 'v'));
		});
		assertEquals("clip", dialog.subfolderNameField.getText());
		TestSupport.edt(() -> dialog.importButton.doClick());
		TestSupport.idle();
		File frames = new File(destination, "clip");
		// Frames are numbered from 1 with five digits, in a subfolder named after the clip. That
		// subfolder becomes the last folder and is loaded as five photos.
		assertArrayEquals(new String[] {"clip_00001.jpg", "clip_00002.jpg", "clip_00003.jpg", "clip_00004.jpg", "clip_00005.jpg"},
				TestSupport.names(frames));
		assertEquals(frames.getPath(), Settings.lastFolder());
		assertEquals(5, dialog.mainWindow.photos.size());
		close(dialog);
	}

	@Test
	void importedFilesAreCopiedRenamedOrConvertedToDng() throws Exception {
		File source = TestSupport.photos("importsource", 2);
		TestSupport.exif(source, "-DateTimeOriginal=2026:07:08 09:10:11");
		Vector<File> files = new Vector<File>(Arrays.asList(new File(source, "img_01.jpg"), new File(source, "img_02.jpg")));
		// The shared capture date gives a prefix of year, month and day joined by hyphens,
		// followed by an underscore.
		assertEquals("2026-07-08_", MainFrame.getDatePrefix(files));
		File copied = TestSupport.photos("shoot", 0);
		MainFrame window = TestSupport.window();
		TestSupport.edt(() -> window.importFiles(files, copied.getPath(), false, true, false, false, 0, false));
		TestSupport.idle();
		// The copies are renamed to the destination folder's name plus a five-digit counter.
		assertArrayEquals(new String[] {"shoot_00001.jpg", "shoot_00002.jpg"}, TestSupport.names(copied));
		assertEquals(2, window.photos.size());
		File converted = TestSupport.photos("converted", 0);
		TestSupport.edt(() -> window.importFiles(files, converted.getPath(), true, false, true, true, 32, false));
		TestSupport.idle();
		// With DNG conversion and a width of 32, the files keep their names with a dng extension
		// and are scaled to 32 pixels wide.
		assertArrayEquals(new String[] {"img_01.dng", "img_02.dng"}, TestSupport.names(converted));
		assertEquals(32, ImageIO.read(new File(converted, "img_02.dng")).getWidth());
	}
}
