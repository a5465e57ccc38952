/*
 * Each action event hands the dialog to ImportDialog.selectVideoFiles, which picks the video files
 * to import.
 */
package app.importer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SelectVideoListener implements ActionListener {
	private final ImportDialog dialog;

	SelectVideoListener(ImportDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		ImportDialog.selectVideoFiles(dialog);
	}
}
