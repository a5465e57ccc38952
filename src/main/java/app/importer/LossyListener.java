/*
 * Each action event hands the dialog to ImportDialog.onLossyChanged, so the dialog reacts to the
 * lossy option.
 */
package app.importer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class LossyListener implements ActionListener {
	private final ImportDialog dialog;

	LossyListener(ImportDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		ImportDialog.onLossyChanged(dialog);
	}
}
