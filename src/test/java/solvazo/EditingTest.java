/*
 * Runs the editing commands on small loaded sequences and checks values, white balance, sidecars,
 * selections, capture dates and aperture. Commands act on the table's current row selection. The
 * static MainFrame.column picks the column that the column commands work on. Dialogs are answered
 * by button text, and after a refused input the test answers a second time to dismiss the message.
 */
package solvazo;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JComboBox;

import org.junit.jupiter.api.Test;

import solvazo.photo.MatchMode;
import solvazo.photo.PhotoList;

class EditingTest {

	/** Three photos with exposure 1, 2, 3 and contrast 10, 20, 30; the first a keyframe. */
	private static MainFrame sequence(String name) throws Exception {
		// Column 0 holds 1, 2 and 3 and column 1 holds ten times that, so every pasted or computed
		// value can be traced back to its row.
		MainFrame window = TestSupport.load(TestSupport.photos(name, 3));
		TestSupport.edt(() -> {
			for (int i = 0; i < 3; i++) {
				window.photos.get(i).setValue(0, i + 1);
				window.photos.get(i).setValue(1, 10 * (i + 1));
			}
			window.photos.get(0).setKeyframe(2);
			window.photos.get(0).setWhiteBalance("Shade");
		});
		return window;
	}

	private static float value(MainFrame window, int row, int col) {
		return window.photos.get(row).getValue(col);
	}

	private static void select(MainFrame window, int... rows) throws Exception {
		TestSupport.edt(() -> {
			// The selection is cleared first, so the rows given become the whole selection.
			window.table().clearSelection();
			for (int row : rows) {
				window.table().addRowSelectionInterval(row, row);
			}
		});
	}

	@Test
	void copiedValuesAndSidecarsArePasted() throws Exception {
		MainFrame window = sequence("paste");
		select(window, 0);
		TestSupport.run("COPY");
		select(window, 1);
		TestSupport.run("PASTE");
		assertEquals(1F, value(window, 1, 0));
		// PASTE carries only the values, so the row keeps As Shot. PASTEXMP below also carries the
		// white balance but not the keyframe rating.
		assertEquals("As Shot", window.photos.get(1).getWhiteBalance());
		select(window, 2);
		TestSupport.run("PASTEXMP");
		assertEquals("Shade", window.photos.get(2).getWhiteBalance());
		assertEquals(10F, value(window, 2, 1));
		assertEquals(0, window.photos.get(2).getKeyframe());
	}

	@Test
	void clearingMetadataDeletesTheSelectedSidecars() throws Exception {
		MainFrame window = sequence("clear");
		// The sidecars are written first so that CLEARMD has something to delete.
		TestSupport.edt(() -> window.photos.writeXmp());
		select(window, 1);
		TestSupport.run("CLEARMD");
		// Only the selected row's sidecar is deleted and its value returns to 0; row 0 keeps both.
		assertFalse(new File(Settings.lastFolder(), "img_02.xmp").exists());
		assertTrue(new File(Settings.lastFolder(), "img_01.xmp").exists());
		assertEquals(0F, value(window, 1, 0));
		assertEquals(1F, value(window, 0, 0));
	}

	@Test
	void columnCommandsWorkOnTheHeadersColumn() throws Exception {
		MainFrame window = sequence("columns");
		// frameOffset plus 1 points at data column 1. SELECTONLYTHIS then leaves only that column
		// active out of eight, so the paste below sets column 1 to 10 while column 0 keeps 3.
		MainFrame.column = TransitionSettings.frameOffset + 1;
		TestSupport.run("SELECTONLYTHIS");
		assertArrayEquals(new boolean[] {false, true, false, false, false, false, false, false}, window.activeColumns);
		select(window, 0);
		TestSupport.run("COPY");
		select(window, 2);
		TestSupport.run("PASTE");
		assertEquals(10F, value(window, 2, 1));
		assertEquals(3F, value(window, 2, 0));
		TestSupport.run("SELECTALLCOLUMNS");
		assertTrue(window.activeColumns[0]);
		select(window, 1, 2);
		// With rows 1 and 2 selected, FILLDOWN copies row 1's 20 into row 2.
		TestSupport.run("FILLDOWN");
		assertEquals(20F, value(window, 2, 1));
		TestSupport.run("RESETEXCEPTKF");
		// Row 0 keeps its 10 after RESETEXCEPTKF, while RESET afterwards sets it to 0 as well.
		assertArrayEquals(new float[] {10, 0, 0}, new float[] {value(window, 0, 1), value(window, 1, 1), value(window, 2, 1)});
		TestSupport.run("RESET");
		assertEquals(0F, value(window, 0, 1));
	}

	@Test
	void arithmeticChangesTheSelectedRowsAndRefusesOtherTexts() throws Exception {
		MainFrame window = sequence("arithmetic");
		select(window, 1, 2);
		TestSupport.command("ARITHMETICCALC");
		// Multiplying rows 1 and 2 by 2 gives 4 and 6 in column 0 and 40 for row 1 in column 1;
		// row 0 keeps 1.
		TestSupport.answer("* 2", "OK");
		assertArrayEquals(new float[] {1, 4, 6}, new float[] {value(window, 0, 0), value(window, 1, 0), value(window, 2, 0)});
		assertEquals(40F, value(window, 1, 1));
		TestSupport.command("ARITHMETICCALC");
		// x2 has no valid operator, so a message follows and the values stay as they were.
		TestSupport.answer("x2", "OK");
		TestSupport.answer(null, "OK");
		assertEquals(4F, value(window, 1, 0));
		assertEquals(0.5F, MainFrame.calculate(1F, "/2"));
		// Spaces around the text are ignored: 1 minus 2 gives -1.
		assertEquals(-1F, MainFrame.calculate(1F, " -2 "));
		// Each of these throws NumberFormatException: empty text, a lone operator, division by
		// zero, an unknown operator and a bare number.
		for (String bad : new String[] {"", "+", "/0", "%3", "2"}) {
			assertThrows(NumberFormatException.class, () -> MainFrame.calculate(1F, bad), bad);
		}
	}

	@Test
	void selectionCommandsPickTheirRows() throws Exception {
		MainFrame window = TestSupport.load(TestSupport.photos("selections", 7));
		TestSupport.run("SELECTALL");
		assertEquals(7, window.table().getSelectedRowCount());
		assertEquals(7, Settings.selectedPhotos().size());
		select(window, 0, 1);
		TestSupport.run("INVERTSELECTION");
		assertArrayEquals(new int[] {2, 3, 4, 5, 6}, window.table().getSelectedRows());
		TestSupport.command("SELECTNTH");
		TestSupport.answer("3", "OK");
		// Every third row of seven, counted from row 0, gives rows 0, 3 and 6, whatever was
		// selected before.
		assertArrayEquals(new int[] {0, 3, 6}, window.table().getSelectedRows());
		TestSupport.edt(() -> {
			window.photos.get(2).setValue(0, 0.5F);
			window.photos.get(5).setValue(0, 0.5F);
		});
		MainFrame.column = TransitionSettings.frameOffset;
		select(window, 2);
		TestSupport.run("SELECTBYCRITERIA");
		// Every row whose value in the current column equals the selected row's 0.5 is selected.
		assertArrayEquals(new int[] {2, 5}, window.table().getSelectedRows());
	}

	@Test
	void theSequencesWhiteBalanceIsSetOnEveryPhotoAndSaved() throws Exception {
		MainFrame window = sequence("whitebalance");
		TestSupport.command("SEQUENCE.WB.TYPE");
		JComboBox<?> combo = TestSupport.find(TestSupport.dialog(), JComboBox.class, null);
		// The dialog starts at the first photo's Shade. Daylight is then written into every
		// sidecar, selected or not.
		assertEquals("Shade", combo.getSelectedItem());
		TestSupport.edt(() -> combo.setSelectedItem("Daylight"));
		TestSupport.answer(null, Messages.get("OK"));
		for (MatchMode photo : window.photos) {
			assertTrue(Files.readString(photo.getXmpFile().toPath()).contains("crs:WhiteBalance=\"Daylight\""));
		}
	}

	@Test
	void twistedLensWritesTheApertureIntoFilesAndPhotos() throws Exception {
		MainFrame window = sequence("twistedlens");
		select(window, 0, 1);
		TestSupport.command("TWISTEDLENS");
		TestSupport.answer("2.8", "OK");
		assertEquals(2.8F, window.photos.get(1).getFNumber());
		// A fresh list read from the files shows that the aperture reached the selected photo's
		// file but not that of the unselected row 2, which reads 0.
		PhotoList fromFiles = new PhotoList();
		fromFiles.add(new MatchMode(window.photos.get(1).getFile()));
		fromFiles.add(new MatchMode(window.photos.get(2).getFile()));
		fromFiles.loadExif();
		assertEquals(2.8F, fromFiles.get(0).getFNumber());
		assertEquals(0F, fromFiles.get(1).getFNumber());
	}

	@Test
	void dateShiftMovesTheSelectedPhotosDates() throws Exception {
		File folder = TestSupport.photos("dateshift", 2);
		TestSupport.exif(folder, "-AllDates=2026:05:06 23:30:00");
		MainFrame window = TestSupport.load(folder);
		select(window, 1);
		TestSupport.command("DATE.SHIFT");
		TestSupport.answer("+01:00:15", "OK");
		// Adding one hour and fifteen seconds to a time late in the evening rolls over midnight
		// into the next day.
		assertEquals("2026:05:07 00:30:15", window.photos.get(1).getCaptureDate());
		TestSupport.command("DATE.SHIFT");
		TestSupport.answer("1 hour", "OK");
		// The text 1 hour is refused and its message dismissed. Reading EXIF again shows that row
		// 0 was never shifted and that row 1 kept its written date.
		TestSupport.answer(null, "OK");
		window.photos.loadExif();
		assertEquals("2026:05:06 23:30:00", window.photos.get(0).getCaptureDate());
		assertEquals("2026:05:07 00:30:15", window.photos.get(1).getCaptureDate());
	}
}
