package app.importer;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JFileChooser;

import solvazo.MainFrame;

/** A source folder chosen in the tree is counted and previewed by a queued task. */
final class SourceChooserListener implements PropertyChangeListener {
	private final ImportDialog dialog;

	SourceChooserListener(ImportDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void propertyChange(PropertyChangeEvent e) {
		if (JFileChooser.SELECTED_FILE_CHANGED_PROPERTY.equals(e.getPropertyName()) && e.getNewValue() != null) {
			dialog.currentTask = new LoadPreviewTask(dialog, "LOAD.PREVIEW");
			MainFrame.taskQueue.tasks.add(dialog.currentTask);
		}
	}
}
