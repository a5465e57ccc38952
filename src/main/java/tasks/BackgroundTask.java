package tasks;

import javax.swing.SwingWorker;

/**
 * A unit of work for the {@link TaskQueue}: doInBackground runs on the queue's thread, done() on
 * the event thread afterwards.
 */
public abstract class BackgroundTask extends SwingWorker<Object, Object> {
	public final String taskid;
	public final boolean cancellable;

	public BackgroundTask(String taskid, boolean cancellable) {
		this.taskid = taskid;
		this.cancellable = cancellable;
	}
}
