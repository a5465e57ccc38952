/*
 * Button action with no state of its own: each press hands the dialog to ImportDialog.close.
 */
package app.importer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CloseListener implements ActionListener {
	private final ImportDialog dialog;

	CloseListener(ImportDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		ImportDialog.close(dialog);
	}
}
