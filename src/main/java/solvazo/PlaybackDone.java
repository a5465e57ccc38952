package solvazo;

/** Returns to the frame playback started from, and lets Play start again. */
final class PlaybackDone implements Runnable {
	private final PlaybackTask task;

	PlaybackDone(PlaybackTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		task.owner.mainFrame.frameSlider.setValue(task.anchor);
		MainFrame.finished = true;
	}
}
