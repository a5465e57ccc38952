/*
 * Queued task that copies the first selected row's value down all the selected rows for one value
 * column, then repaints the table when it is done.
 */
package solvazo;

import tasks.BackgroundTask;

/** Copies the first selected row's value of a column down the other selected rows. */
final class FillDownTask extends BackgroundTask {
	private final MainFrame mainFrame;
	private final int column;

	FillDownTask(MainFrame mainFrame, String taskid, int column) {
		super(taskid, true);
		this.mainFrame = mainFrame;
		// The column arrives as a table-model index. Subtracting frameOffset turns it into a value
		// index, so EXIF and name columns become negative.
		this.column = column - TransitionSettings.frameOffset;
	}

	@Override
	protected Object doInBackground() {
		int[] rows = mainFrame.table().getSelectedRows();
		// Nothing happens with no selection or outside the value columns. The selected rows come
		// in ascending order, so rows[0] is the topmost one, and row indices are used directly as
		// photo indices.
		if (rows.length > 0 && column >= 0 && column < solvazo.photo.MatchMode.VALUES.length) {
			float value = mainFrame.photos.get(rows[0]).getValue(column);
			for (int row : rows) {
				mainFrame.photos.get(row).setValue(column, value);
			}
		}
		return "done.";
	}

	@Override
	protected void done() {
		mainFrame.table().repaint();
	}
}
