package solvazo.tools.dirChooser.swing;

import solvazo.tools.dirChooser.swing.plaf.windows.WindowsDirectoryChooserUI;

/**
 * A folder tree that always uses {@link WindowsDirectoryChooserUI}, without approve and cancel
 * buttons.
 */
public final class JDirectoryChooser extends com.l2fprod.common.swing.JDirectoryChooser {

	public JDirectoryChooser() {
		setControlButtonsAreShown(false);
	}

	public JDirectoryChooser(String currentDirectory) {
		super(currentDirectory);
		setControlButtonsAreShown(false);
	}

	@Override
	public void updateUI() {
		setUI((com.l2fprod.common.swing.plaf.DirectoryChooserUI) new WindowsDirectoryChooserUI(this));
	}
}
