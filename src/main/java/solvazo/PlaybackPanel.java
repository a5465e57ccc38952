/*
 * Builds the playback strip: slider panel on top, Play, stop and loop on the left, the main
 * window's frame slider in the middle. Play turns the selected rows, or every row, into frame
 * indices and queues a playback task on the main window's task queue; the stop button cancels that
 * task.
 */
package solvazo;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * The frame slider and the playback controls: Play plays the selected rows (or all) at the
 * playback fps, the stop button (the main window's playButton) ends it.
 */
final class PlaybackPanel extends JPanel {
	final MainFrame mainFrame;
	private final SliderPanel sliderPanel;
	final JCheckBox loopBox = new JCheckBox(Messages.get("LOOP"));
	private PlaybackTask playback;

	PlaybackPanel(MainFrame mainFrame) {
		super(new BorderLayout());
		this.mainFrame = mainFrame;
		sliderPanel = new SliderPanel(mainFrame);
		JButton play = new JButton(Messages.get("PLAY"));
		play.addActionListener(e -> play());
		mainFrame.playButton = new JButton(Messages.get("STOP"));
		mainFrame.playButton.setEnabled(false);
		// The stop button starts disabled and cancels whichever task the last play call created.
		mainFrame.playButton.addActionListener(e -> playback.cancel(true));
		mainFrame.frameSlider.addChangeListener(new SliderSyncListener(mainFrame));
		JPanel buttons = new JPanel();
		buttons.add(play);
		buttons.add(mainFrame.playButton);
		buttons.add(loopBox);
		add(sliderPanel, BorderLayout.NORTH);
		add(buttons, BorderLayout.WEST);
		add(mainFrame.frameSlider, BorderLayout.CENTER);
	}

	SliderPanel getSliderPanel() {
		return sliderPanel;
	}

	void play() {
		// Nothing starts while MainFrame.finished is false or no photos are loaded; clearing the
		// flag below stops a second Play from queueing another task.
		if (!MainFrame.finished || mainFrame.photos.isEmpty()) {
			return;
		}
		int[] frames = mainFrame.sequenceTable.getSelectedRows();
		if (!mainFrame.isSelectionRestricted()) {
			frames = new int[mainFrame.photos.size()];
			for (int i = 0; i < frames.length; i++) {
				frames[i] = i;
			}
		}
		MainFrame.finished = false;
		playback = new PlaybackTask(this, "PLAYBACK", 0, frames.length, false, frames, loopBox.isSelected(), sliderPanel.getSlider().getValue());
		MainFrame.taskQueue.tasks.add(playback);
	}
}
