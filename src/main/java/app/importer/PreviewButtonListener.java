package app.importer;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import solvazo.MainFrame;
import solvazo.Settings;

/** Opens the import destination folder with the desktop. */
final class PreviewButtonListener implements ActionListener {
	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			Desktop.getDesktop().open(new File(Settings.mainWindow.settings.importDestinationFolder));
		} catch (IOException | UnsupportedOperationException ex) {
			MainFrame.log.error("Could not open the folder: " + ex.getMessage());
		}
	}
}
