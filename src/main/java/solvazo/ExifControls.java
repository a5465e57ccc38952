package solvazo;

import java.awt.event.ItemEvent;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

/** The EXIF tab: a toggle that shows the EXIF columns (loading the data), and "keep quality". */
final class ExifControls extends JPanel {
	final MainFrame mainFrame;
	private final JToggleButton toggle = new JToggleButton(Messages.get("SHOW.EXIF"));

	ExifControls(MainFrame mainFrame) {
		this.mainFrame = mainFrame;
		mainFrame.keepQualityBox = new JCheckBox(Messages.get("KEEP.QUALITY"));
		toggle.addItemListener(e -> {
			boolean on = e.getStateChange() == ItemEvent.SELECTED;
			mainFrame.showExifColumns(on);
			if (on) {
				MainFrame.taskQueue.tasks.add(new ExifLoadTask(this, "LOADINGEXIF"));
			}
		});
		add(toggle);
		add(mainFrame.keepQualityBox);
	}

	JToggleButton exifToggle() {
		return toggle;
	}
}
