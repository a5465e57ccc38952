package tasks;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Runs the added tasks one after another, in order, on one daemon thread.
 */
public final class TaskQueue {
	public final BlockingQueue<BackgroundTask> tasks = new LinkedBlockingQueue<BackgroundTask>();
	private volatile BackgroundTask running;

	public TaskQueue() {
		Thread thread = new Thread(this::runTasks, "TaskQueue");
		thread.setDaemon(true);
		thread.start();
	}

	private void runTasks() {
		while (true) {
			try {
				running = tasks.take();
			} catch (InterruptedException e) {
				continue;
			}
			running.run();
			running = null;
			// a cancel may leave the interrupt flag set; it must not reach the next task
			Thread.interrupted();
		}
	}

	/** Cancels the running task, interrupting its thread. */
	public void cancel() {
		BackgroundTask task = running;
		if (task != null && task.cancellable) {
			task.cancel(true);
		}
	}
}
