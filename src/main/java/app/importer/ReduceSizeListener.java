/*
 * Each action event hands the dialog to ImportDialog.onReduceSizeChanged, so the dialog reacts to
 * the size option.
 */
package app.importer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ReduceSizeListener implements ActionListener {
	private final ImportDialog dialog;

	ReduceSizeListener(ImportDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		ImportDialog.onReduceSizeChanged(dialog);
	}
}
