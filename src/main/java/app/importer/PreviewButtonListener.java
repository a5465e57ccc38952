package app.importer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import solvazo.MainFrame;
import solvazo.Settings;

/** Opens the import destination folder with the desktop. */
final class PreviewButtonListener implements ActionListener {
	@Override
	public void actionPerformed(ActionEvent e) {
		MainFrame.open(new File(Settings.mainWindow.settings.importDestinationFolder));
	}
}
