/*
 * Hands the owning dialog to ImportDialog.validateWidth whenever the component this listener is
 * added to loses focus.
 */
package app.importer;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

final class WidthFocusListener extends FocusAdapter {
	private final ImportDialog dialog;

	WidthFocusListener(ImportDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void focusLost(FocusEvent e) {
		ImportDialog.validateWidth(dialog);
	}
}
