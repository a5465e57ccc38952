/*
 * Each action event hands the dialog to ImportDialog.onSubfolderChanged, so the dialog reacts to
 * the subfolder option.
 */
package app.importer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SubfolderListener implements ActionListener {
	private final ImportDialog dialog;

	SubfolderListener(ImportDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		ImportDialog.onSubfolderChanged(dialog);
	}
}
