/*
 * Copies the selected state of the toggle button that fired the event onto the window's EXIF
 * toggle, only when the two differ. The event source is cast unchecked, so this listener must only
 * be attached to JToggleButtons.
 */
package solvazo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JToggleButton;

final class ToggleSyncListener implements ActionListener {
	
	private MainFrame window;
	
	ToggleSyncListener(MainFrame window) {
		this.window = window;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		JToggleButton sender = (JToggleButton)e.getSource();
		JToggleButton toggle = window.exifControls.exifToggle();
		if (sender.isSelected() != toggle.isSelected()) {
			toggle.setSelected(sender.isSelected());
		}
	}
}
