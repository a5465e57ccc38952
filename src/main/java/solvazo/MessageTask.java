/*
 * Animates a status message by stepping a MESSAGE progress from 0 to 99 of 100, with a 10 ms pause
 * per step, about one second in all. The status is cleared when the task finishes or when the
 * sleep is interrupted.
 */
package solvazo;

import tasks.BackgroundTask;

final class MessageTask extends BackgroundTask {
	private String message;
	
	MessageTask(String taskid, String message) {
		super(taskid, true);
		this.message = message;
	}

	private String runProgress() {
		
		for (int n = 0; n < 100; n++) {
			MainFrame.updateStatus("MESSAGE", message, n, 100);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				MainFrame.updateStatus("MESSAGE", "", 0, 0);
				break;
			}
		}
		return "done.";
	}
	
	@Override
	protected final void done() {
		MainFrame.updateStatus("MESSAGE", "", 0, 0);
	}
	
	@Override
	protected final Object doInBackground() {
		return runProgress();
	}
}
