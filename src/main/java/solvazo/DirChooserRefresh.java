package solvazo;

import java.io.File;

/** Rescans the folder tree and, when a folder is given, selects it (which loads it). */
final class DirChooserRefresh implements Runnable {
	private final MainFrame mainFrame;
	private final File folder;

	DirChooserRefresh(MainFrame mainFrame, File folder) {
		this.mainFrame = mainFrame;
		this.folder = folder;
	}

	@Override
	public void run() {
		mainFrame.dirChooser.rescanCurrentDirectory();
		if (folder != null) {
			mainFrame.dirChooser.setSelectedFile(folder);
		}
	}
}
