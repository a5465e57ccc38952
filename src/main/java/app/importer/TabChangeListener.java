/*
 * Each change of the tab selection hands the dialog to ImportDialog.onSourceTabChanged, which
 * reacts to the new source tab.
 */
package app.importer;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class TabChangeListener implements ChangeListener {
	private final ImportDialog dialog;

	TabChangeListener(ImportDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		ImportDialog.onSourceTabChanged(dialog);
	}
}
