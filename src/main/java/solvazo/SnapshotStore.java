/*
 * Copies the keyframe rating and develop values of every loaded photo into arrays, and later
 * writes them back onto the photos by index before telling the main window to refresh its
 * keyframes.
 */
package solvazo;

import solvazo.photo.MatchMode;

/**
 * Keeps every photo's keyframe and values of one loaded sequence in memory, to put them back
 * later.
 */
final class SnapshotStore {
	private final MainFrame mainFrame;
	private int[] keyframes;
	private float[][] values;

	SnapshotStore(MainFrame mainFrame) {
		this.mainFrame = mainFrame;
	}

	void create() {
		int size = mainFrame.photos.size();
		keyframes = new int[size];
		values = new float[size][MatchMode.VALUES.length];
		for (int i = 0; i < size; i++) {
			keyframes[i] = mainFrame.photos.get(i).getKeyframe();
			for (int c = 0; c < MatchMode.VALUES.length; c++) {
				values[i][c] = mainFrame.photos.get(i).getValue(c);
			}
		}
		MainFrame.updateStatus("SNAPSHOT", Messages.get("SNAPSHOT.CREATED"), 0, 0);
	}

	void load() {
		// Before the first create there is nothing to restore, so the user gets a notice.
		if (keyframes == null) {
			mainFrame.showMessage(Messages.get("MENU.LOADSNAPSHOT"), Messages.get("NO.SNAPSHOT"), javax.swing.JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		// Photos are matched by index, so the list must still hold at least as many photos as when
		// the snapshot was taken.
		for (int i = 0; i < keyframes.length; i++) {
			mainFrame.photos.get(i).setKeyframe(keyframes[i]);
			for (int c = 0; c < MatchMode.VALUES.length; c++) {
				mainFrame.photos.get(i).setValue(c, values[i][c]);
			}
		}
		mainFrame.updateKeyframes();
	}
}
