/*
 * Each action event hands the dialog to ImportDialog.onConvertToDngChanged, which reacts to the
 * DNG conversion option changing.
 */
package app.importer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ConvertToDngListener implements ActionListener {
	private final ImportDialog dialog;

	ConvertToDngListener(ImportDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		ImportDialog.onConvertToDngChanged(dialog);
	}
}
