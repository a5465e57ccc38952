/*
 * Loads EXIF data for all of the main frame's photos off the event thread. It then applies the
 * keep-quality checkbox state and clears the LOADINGEXIF status.
 */
package solvazo;

import tasks.BackgroundTask;

final class ExifLoadTask extends BackgroundTask {
	private ExifControls panel;
	
	ExifLoadTask(ExifControls panel, String taskid) {
		super(taskid, true);
		this.panel = panel;
	}
	
	@Override
	protected final void done() {
		panel.mainFrame.setExifQuality(panel.mainFrame.keepQualityBox.isSelected());
		MainFrame.updateStatus("LOADINGEXIF", "", 0, 0);
	}
	
	@Override
	protected final Object doInBackground() {
		panel.mainFrame.loadExif(panel.mainFrame.photos);
		return "done.";
	}
}
