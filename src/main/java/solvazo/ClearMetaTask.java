package solvazo;

import solvazo.photo.MatchMode;
import tasks.BackgroundTask;

/** Deletes the sidecars of the selected photos, then reloads the sequence. */
final class ClearMetaTask extends BackgroundTask {
	private final MainFrame mainFrame;

	ClearMetaTask(MainFrame mainFrame, String taskid) {
		super(taskid, true);
		this.mainFrame = mainFrame;
	}

	@Override
	protected Object doInBackground() {
		for (MatchMode photo : Settings.selectedPhotos()) {
			photo.getXmpFile().delete();
		}
		return "done.";
	}

	@Override
	protected void done() {
		mainFrame.reload(0);
	}
}
