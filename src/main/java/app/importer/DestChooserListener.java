/*
 * Listens to the destination chooser. Only a selected-file change with a non-null new value
 * reaches ImportDialog.setDestinationFolder, so other properties and a cleared selection are
 * ignored.
 */
package app.importer;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.JFileChooser;

final class DestChooserListener implements PropertyChangeListener {
	private final ImportDialog dialog;

	DestChooserListener(ImportDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void propertyChange(PropertyChangeEvent e) {
		if (JFileChooser.SELECTED_FILE_CHANGED_PROPERTY.equals(e.getPropertyName()) && e.getNewValue() != null) {
			ImportDialog.setDestinationFolder(dialog, (File) e.getNewValue());
		}
	}
}
