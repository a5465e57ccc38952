/*
 * Each action event hands the dialog to ImportDialog.performImport, which starts the import.
 */
package app.importer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ImportListener implements ActionListener {
	private final ImportDialog dialog;

	ImportListener(ImportDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		ImportDialog.performImport(dialog);
	}
}
