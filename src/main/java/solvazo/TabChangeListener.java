/*
 * Forwards tab changes to MainFrame.tabChanged, ignoring events whose source is not a JTabbedPane.
 */
package solvazo;

import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class TabChangeListener implements ChangeListener {
	@Override
	public final void stateChanged(ChangeEvent ev) {
		if (ev.getSource() instanceof JTabbedPane) {
			MainFrame.tabChanged((JTabbedPane) ev.getSource());
		}
	}
}
