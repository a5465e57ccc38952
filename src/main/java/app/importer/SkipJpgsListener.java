/*
 * Any item state change, both select and deselect, makes ImportDialog.countImages recount the
 * importable files.
 */
package app.importer;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class SkipJpgsListener implements ItemListener {
	private final ImportDialog dialog;

	SkipJpgsListener(ImportDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		ImportDialog.countImages(dialog);
	}
}
