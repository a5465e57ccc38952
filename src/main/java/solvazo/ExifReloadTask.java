package solvazo;

import tasks.BackgroundTask;

/** Reads the EXIF data of every photo again, then refreshes the table. */
final class ExifReloadTask extends BackgroundTask {
	private final MainFrame mainFrame;

	ExifReloadTask(MainFrame mainFrame, String taskid) {
		super(taskid, true);
		this.mainFrame = mainFrame;
	}

	@Override
	protected Object doInBackground() {
		mainFrame.loadExif(mainFrame.photos);
		return "done.";
	}

	@Override
	protected void done() {
		MainFrame.updateStatus("LOADINGEXIF", "", 0, 0);
		mainFrame.table().repaint();
	}
}
