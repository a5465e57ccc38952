package solvazo;

import tasks.BackgroundTask;

/** Writes every sidecar after {@link MainFrame#initialize()}, then reloads the sequence. */
final class InitializeTask extends BackgroundTask {
	private final MainFrame mainFrame;

	InitializeTask(MainFrame mainFrame, String taskid) {
		super(taskid, true);
		this.mainFrame = mainFrame;
	}

	@Override
	protected Object doInBackground() {
		mainFrame.photos.writeXmp();
		return "done.";
	}

	@Override
	protected void done() {
		mainFrame.reload(0);
	}
}
