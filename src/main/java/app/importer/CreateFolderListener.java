/*
 * Menu action that forwards its event to the new-folder action of the destination chooser's UI.
 * The cast needs that chooser to use the Windows directory-chooser UI, or it throws
 * ClassCastException.
 */
package app.importer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import solvazo.tools.dirChooser.swing.plaf.windows.WindowsDirectoryChooserUI;

/** The destination tree's menu item that makes a new folder. */
final class CreateFolderListener implements ActionListener {
	private final ImportDialog dialog;

	CreateFolderListener(ImportDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		((WindowsDirectoryChooserUI) dialog.getDestChooser().getUI()).getNewFolderAction().actionPerformed(e);
	}
}
