/*
 * Checks keyframe ratings and the transition commands that fill values in between keyframes. It
 * also covers evenly spaced keyframes, initialisation, exposure matching and snapshots. Each
 * sequence is built by writing every photo's rating and values to its sidecar before loading, so
 * each test starts from what is read back from disk.
 */
package solvazo;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JSpinner;

import org.junit.jupiter.api.Test;

import solvazo.photo.MatchMode;

class KeyframesTest {

	/** A loaded sequence of n photos with these ratings and these exposures. */
	private static MainFrame sequence(String name, int[] ratings, float[] exposures) throws Exception {
		File folder = TestSupport.photos(name, ratings.length);
		for (int i = 0; i < ratings.length; i++) {
			// Column 1 gets ten times column 0, so the two columns can be told apart after a
			// transition.
			MatchMode photo = new MatchMode(new File(folder, String.format("img_%02d.jpg", i + 1)));
			photo.setKeyframe(ratings[i]);
			photo.setValue(0, exposures[i]);
			photo.setValue(1, exposures[i] * 10);
			photo.writeXmp();
		}
		return TestSupport.load(folder);
	}

	private static int[] ratings(MainFrame window) {
		return window.photos.stream().mapToInt(MatchMode::getKeyframe).toArray();
	}

	private static float[] exposures(MainFrame window, int col) {
		float[] values = new float[window.photos.size()];
		for (int i = 0; i < values.length; i++) {
			values[i] = window.photos.get(i).getValue(col);
		}
		return values;
	}

	private static void select(MainFrame window, int from, int to) throws Exception {
		TestSupport.edt(() -> window.table().setRowSelectionInterval(from, to));
	}

	@Test
	void ratingCommandsSetRemoveAndSelectKeyframes() throws Exception {
		MainFrame window = sequence("ratings", new int[] {0, 0, 4, 5}, new float[4]);
		select(window, 0, 0);
		// KF1 and KF3 rate the selected row. REMOVE.FOURSTAR.KF then clears only the rating of 4
		// and keeps the 5.
		TestSupport.run("KF1");
		select(window, 1, 1);
		TestSupport.run("KF3");
		assertArrayEquals(new int[] {1, 3, 4, 5}, ratings(window));
		TestSupport.run("REMOVE.FOURSTAR.KF");
		assertArrayEquals(new int[] {1, 3, 0, 5}, ratings(window));
		TestSupport.run("SELECT.KEYFRAMES");
		// Every row with a non-zero rating is selected.
		assertArrayEquals(new int[] {0, 1, 3}, window.table().getSelectedRows());
		TestSupport.run("REMOVE.ALL.KF");
		assertArrayEquals(new int[4], ratings(window));
	}

	@Test
	void evenlySpacedKeyframesFollowTheSpinnerAndCancelPutsTheOldOnesBack() throws Exception {
		MainFrame window = sequence("even", new int[] {0, 5, 0, 0, 0, 0}, new float[6]);
		TestSupport.command("EVENKF");
		JSpinner spinner = TestSupport.find(TestSupport.dialog(), JSpinner.class, null);
		// A change to the spinner applies at once: every second row and the last row get rating 4,
		// and the 5 at row 1 is dropped. Cancel brings the old ratings back.
		TestSupport.edt(() -> spinner.setValue(2));
		assertArrayEquals(new int[] {4, 0, 4, 0, 4, 4}, ratings(window));
		TestSupport.answer(null, Messages.get("CANCEL"));
		assertArrayEquals(new int[] {0, 5, 0, 0, 0, 0}, ratings(window));
		TestSupport.command("EVENKF");
		JSpinner again = TestSupport.find(TestSupport.dialog(), JSpinner.class, null);
		TestSupport.edt(() -> again.setValue(3));
		TestSupport.answer(null, Messages.get("OK"));
		// A spacing of 3 rates rows 0 and 3 and the last row, row 5.
		assertArrayEquals(new int[] {4, 0, 0, 4, 0, 4}, ratings(window));
	}

	@Test
	void autoTransitionFillsBetweenKeyframesOnly() throws Exception {
		MainFrame window = sequence("nokf", new int[] {0, 0, 0}, new float[] {1, 5, 9});
		// With no keyframe, or with only one, there is nothing to fill in between, so the values
		// stay.
		TestSupport.run("AUTOTRANS");
		assertArrayEquals(new float[] {1, 5, 9}, exposures(window, 0));
		window = sequence("onekf", new int[] {0, 4, 0}, new float[] {1, 5, 9});
		TestSupport.run("AUTOTRANS");
		assertArrayEquals(new float[] {1, 5, 9}, exposures(window, 0));
		window = sequence("bothends", new int[] {0, 3, 0, 0, 0, 2}, new float[] {7, 1, 0, 0, 0, -1});
		TestSupport.run("AUTOTRANS");
		// Between the keyframes at rows 1 and 5, the values go from 1 to -1 in four equal steps of
		// -0.5. Row 0 lies before the first keyframe and keeps 7.
		assertArrayEquals(new float[] {7, 1, 0.5F, 0, -0.5F, -1}, exposures(window, 0));
		assertArrayEquals(new float[] {70, 10, 5, 0, -5, -10}, exposures(window, 1));
	}

	@Test
	void curvesShapeTheTransitionOfTheSelectedRows() throws Exception {
		MainFrame window = sequence("curves", new int[] {1, 0, 0, 0, 1, 0}, new float[] {0, 0, 0, 0, 4, 0});
		select(window, 0, 5);
		TestSupport.run("EASED");
		// The keyframes at rows 0 and 4 hold 0 and 4. With t = row/4, the eased values match
		// 4(3t²−2t³) rounded to two places, such as 0.63 at t = 0.25. The curved values match 4t²,
		// such as 2.25 at t = 0.75.
		assertArrayEquals(new float[] {0, 0.63F, 2, 3.38F, 4, 0}, exposures(window, 0));
		TestSupport.run("CURVED");
		assertArrayEquals(new float[] {0, 0.25F, 1, 2.25F, 4, 0}, exposures(window, 0));
		select(window, 0, 2);
		TestSupport.run("LINEAR");
		// Rows 0 to 2 hold only one keyframe, so LINEAR changes nothing.
		assertArrayEquals(new float[] {0, 0.25F, 1, 2.25F, 4, 0}, exposures(window, 0));
		select(window, 0, 5);
		MainFrame.column = TransitionSettings.frameOffset + 1;
		TestSupport.edt(() -> window.photos.get(4).setValue(1, 80));
		// Only column 1 is filled, from 0 to 80 in steps of 20. Column 0 keeps its curve, and row
		// 5, after the last keyframe, keeps 0.
		TestSupport.run("AUTO.TRANSITION.COL");
		assertArrayEquals(new float[] {0, 20, 40, 60, 80, 0}, exposures(window, 1));
		assertArrayEquals(new float[] {0, 0.25F, 1, 2.25F, 4, 0}, exposures(window, 0));
	}

	@Test
	void initializeWritesTheProcessVersionAndACentredCrop() throws Exception {
		MainFrame window = sequence("init", new int[2], new float[2]);
		// The static flag is reset in finally so that other tests don't inherit it.
		Settings.setDefaultCrop = true;
		try {
			TestSupport.run("INITIALIZE");
		} finally {
			Settings.setDefaultCrop = false;
		}
		String sidecar = Files.readString(window.photos.get(1).getXmpFile().toPath());
		assertTrue(sidecar.contains("crs:ProcessVersion=\"6.6\""), sidecar);
		// The expected crop takes 0.125 from the top and from the bottom, keeping the middle three
		// quarters of the height, and nothing from the left.
		assertTrue(sidecar.contains("crs:CropTop=\"0.125\"") && sidecar.contains("crs:CropBottom=\"0.875\""), sidecar);
		assertTrue(sidecar.contains("crs:CropLeft=\"0.0\""), sidecar);
	}

	@Test
	void holyGrailMatchEvensTheExposureOutToTheFirstPhoto() throws Exception {
		File folder = TestSupport.photos("holygrail", 3);
		TestSupport.exif(folder, "-FNumber=8", "-ExposureTime=1/100", "-ISO=100");
		TestSupport.exif(new File(folder, "img_02.jpg"), "-ExposureTime=1/50");
		TestSupport.exif(new File(folder, "img_03.jpg"), "-ISO=400");
		MainFrame window = TestSupport.load(folder);
		TestSupport.run("HOLYGRAIL.MATCH");
		// The first photo was taken at f/8, 1/100 s and ISO 100. Twice the exposure time is one
		// stop brighter and four times the ISO is two stops brighter, so -1 and -2 even the photos
		// out.
		assertArrayEquals(new float[] {0, -1, -2}, exposures(window, 0));
	}

	@Test
	void aSnapshotPutsTheKeyframesAndValuesBack() throws Exception {
		MainFrame window = sequence("snapshot", new int[] {4, 0}, new float[] {1, 2});
		TestSupport.run("CREATESNAPSHOT");
		TestSupport.edt(() -> {
			window.photos.get(0).setKeyframe(0);
			window.photos.get(1).setValue(0, 3);
		});
		TestSupport.run("LOADSNAPSHOT");
		// LOADSNAPSHOT undoes both the rating change and the value change.
		assertArrayEquals(new int[] {4, 0}, ratings(window));
		assertArrayEquals(new float[] {1, 2}, exposures(window, 0));
	}
}
