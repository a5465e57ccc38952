/*
 * Checks the file commands on three photos that each have a sidecar, with the second row selected:
 * deleting after a confirmation, copying into a new subfolder, moving to another folder and
 * renaming by capture date. In each test the sidecar goes wherever its photo goes, and the table
 * drops the photos that leave the folder.
 */
package solvazo;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import javax.swing.JFileChooser;

import org.junit.jupiter.api.Test;

import de.schlichtherle.license.FileUtil;

class FileOperationsTest {

	/** Three photos, each with a sidecar; the second selected. */
	private static MainFrame sequence(String name) throws Exception {
		MainFrame window = TestSupport.load(TestSupport.photos(name, 3));
		TestSupport.edt(() -> {
			window.photos.writeXmp();
			window.table().setRowSelectionInterval(1, 1);
		});
		return window;
	}

	@Test
	void deleteAsksThenDeletesTheSelectedPhotosWithTheirSidecars() throws Exception {
		MainFrame window = sequence("delete");
		File folder = new File(Settings.lastFolder());
		TestSupport.command("DELETE");
		TestSupport.answer(null, "No");
		// Answering No leaves all six files: three photos and three sidecars.
		assertEquals(6, folder.list().length);
		TestSupport.command("DELETE");
		TestSupport.answer(null, "Yes");
		assertArrayEquals(new String[] {"img_01.jpg", "img_01.xmp", "img_03.jpg", "img_03.xmp"}, TestSupport.names(folder));
		assertEquals(2, window.table().getRowCount());
	}

	@Test
	void aNewFolderGetsCopiesOfTheSelectedPhotos() throws Exception {
		sequence("newfolder");
		TestSupport.command("NEW.FOLDER.WITH.IMAGES");
		TestSupport.answer("picked", "OK");
		assertArrayEquals(new String[] {"img_02.jpg", "img_02.xmp"}, TestSupport.names(new File(Settings.lastFolder(), "picked")));
		// Seven entries, the six files plus the new folder, show that the photos were copied
		// rather than moved.
		assertEquals(7, new File(Settings.lastFolder()).list().length);
	}

	@Test
	void movedPhotosLeaveTheSequence() throws Exception {
		MainFrame window = sequence("move");
		File target = new File(TestSupport.HOME, "movetarget");
		// The target is emptied first so that names left by an earlier run don't spoil the
		// comparison.
		FileUtil.deleteFolder(target);
		target.mkdirs();
		TestSupport.command("MOVE.IMAGES");
		JFileChooser chooser = TestSupport.find(TestSupport.dialog(), JFileChooser.class, null);
		assertEquals(Messages.get("MENU.MOVE.IMAGES"), chooser.getDialogTitle());
		TestSupport.edt(() -> {
			chooser.setSelectedFile(target);
			// approveSelection confirms the chooser just as the user's button would.
			chooser.approveSelection();
		});
		TestSupport.idle();
		assertArrayEquals(new String[] {"img_02.jpg", "img_02.xmp"}, TestSupport.names(target));
		assertEquals(2, window.table().getRowCount());
	}

	@Test
	void photosAreRenamedAfterTheirCaptureDate() throws Exception {
		MainFrame window = sequence("rename");
		File folder = new File(Settings.lastFolder());
		TestSupport.exif(folder, "-DateTimeOriginal=2026:05:06 23:30:00");
		TestSupport.exif(new File(folder, "img_03.jpg"), "-DateTimeOriginal=2026:05:06 23:30:04");
		TestSupport.run("RENAME.DATE");
		// Two photos share the same capture second, so one of them gets the _2 suffix. img_03 is
		// four seconds later, gets its own name and sorts last.
		assertArrayEquals(new String[] {"20260506_233000.jpg", "20260506_233000.xmp", "20260506_233000_2.jpg",
				"20260506_233000_2.xmp", "20260506_233004.jpg", "20260506_233004.xmp"}, TestSupport.names(folder));
		assertEquals("20260506_233004.jpg", window.table().getModel().getValueAt(2, 1));
		// The renamed sidecar is not empty.
		assertTrue(new File(folder, "20260506_233000.xmp").length() > 0);
		assertFalse(new File(folder, "img_01.jpg").exists());
	}
}
