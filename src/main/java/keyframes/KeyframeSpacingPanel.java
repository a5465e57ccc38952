package keyframes;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import solvazo.MainFrame;
import solvazo.Messages;

/**
 * A spinner "every N frames": each change sets rating 4 on every Nth photo of the sequence (and on
 * the last one when asked) and 0 on the others, at once.
 */
public final class KeyframeSpacingPanel extends JPanel {
	final JSpinner spacing = new JSpinner(new SpinnerNumberModel(10, 1, 10000, 1));

	public KeyframeSpacingPanel(MainFrame mainFrame, boolean includeLast) {
		add(new JLabel(Messages.get("EVERY")));
		add(spacing);
		add(new JLabel(Messages.get("FRAMES")));
		spacing.addChangeListener(e -> apply(mainFrame, includeLast));
		apply(mainFrame, includeLast);
	}

	private void apply(MainFrame mainFrame, boolean includeLast) {
		int n = (Integer) spacing.getValue();
		int size = mainFrame.photos.size();
		for (int i = 0; i < size; i++) {
			mainFrame.photos.get(i).setKeyframe(i % n == 0 || (includeLast && i == size - 1) ? 4 : 0);
		}
		mainFrame.updateKeyframes();
	}
}
