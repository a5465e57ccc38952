/*
 * Plays a frame sequence in the background. doInBackground steps an index through frames, posting
 * a FrameUpdate to the event thread for each frame and sleeping between them, and repeats while
 * loop is set. MainFrame.finished is false while playing; an interrupt during a sleep returns
 * without setting it back to true. done posts PlaybackDone, clears the arithmetic toggle and
 * disables the play button.
 */
package solvazo;

import javax.swing.SwingUtilities;

import tasks.BackgroundTask;

final class PlaybackTask extends BackgroundTask {
	
	final int[] frames;
	final boolean loop;
	private boolean resume;
	private int startFrame;
	private int endFrame; 
	final int anchor;
	final PlaybackPanel owner;

	PlaybackTask(PlaybackPanel owner, String taskid, int value, int endFrame, boolean resume, int[] frames, boolean loop, int anchor) {
		super(taskid, true);
		this.owner = owner;
		this.startFrame = value;
		this.endFrame = endFrame;
		this.resume = resume;
		this.frames = frames;
		this.loop = loop;
		this.anchor = anchor;
	}
	
	private String playFrames() {
		MainFrame.finished = false;

		owner.mainFrame.playButton.setEnabled(true);
		int f;
		if (owner.mainFrame.frameSlider.getValue() > startFrame && owner.mainFrame.frameSlider.getValue() < endFrame) {
			f = owner.mainFrame.frameSlider.getValue();
		}
		do {
			// Each pass restarts at startFrame when resuming, otherwise at 0.
			f = resume ? (startFrame) : 0; 

			while ((f < frames.length) && (!Thread.currentThread().isInterrupted())) {
				SwingUtilities.invokeLater(new FrameUpdate(this, f));
				try {
					// Uses integer division, so 30 fps sleeps 33 ms and 25 fps sleeps 40 ms.
					Thread.sleep((1000 / (Settings.playbackFps)));
					f++;
				} catch (InterruptedException e) {
					return "End";
				}
			}
		} while (loop && !Thread.currentThread().isInterrupted());
		MainFrame.finished = true;
		
		return "End";
	}

	@Override
	protected final void done() {
		SwingUtilities.invokeLater(new PlaybackDone(this));
		owner.mainFrame.arithmeticToggle.setSelected(false);

		owner.mainFrame.playButton.setEnabled(false);
	}

	@Override
	protected final Object doInBackground() {
		return playFrames();
	}
}
