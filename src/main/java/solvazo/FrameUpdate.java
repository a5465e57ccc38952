package solvazo;

/** Moves the playback slider to the task's frame f. */
final class FrameUpdate implements Runnable {
	private final PlaybackTask task;
	private final int f;

	FrameUpdate(PlaybackTask task, int f) {
		this.task = task;
		this.f = f;
	}

	@Override
	public void run() {
		task.owner.mainFrame.frameSlider.setValue(task.frames[f]);
	}
}
