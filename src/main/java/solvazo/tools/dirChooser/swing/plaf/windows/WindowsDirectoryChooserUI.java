package solvazo.tools.dirChooser.swing.plaf.windows;

import java.awt.Component;
import java.awt.Container;
import java.io.File;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JPopupMenu;
import javax.swing.JTree;

/**
 * The folder tree's look, with a right-click menu on the tree and a way to select the nearest
 * existing folder.
 */
public final class WindowsDirectoryChooserUI extends com.l2fprod.common.swing.plaf.windows.WindowsDirectoryChooserUI {
	private JComponent chooser;
	private JPopupMenu popupMenu;

	public WindowsDirectoryChooserUI(JFileChooser chooser) {
		super(chooser);
	}

	@Override
	public void installUI(JComponent c) {
		super.installUI(c);
		chooser = c;
	}

	/** Selects the folder, or its nearest existing parent, and returns it. */
	public File resolveDirectory(JFileChooser chooser, File folder) {
		File directory = folder.getAbsoluteFile();
		while (directory != null && !directory.isDirectory()) {
			directory = directory.getParentFile();
		}
		if (directory == null) {
			directory = new File(System.getProperty("user.home"));
		}
		chooser.setSelectedFile(directory);
		return directory;
	}

	/** The tree's right-click menu. */
	public JPopupMenu getPopupMenu() {
		if (popupMenu == null) {
			popupMenu = new JPopupMenu();
			findTree(chooser).setComponentPopupMenu(popupMenu);
		}
		return popupMenu;
	}

	private static JTree findTree(Container container) {
		for (Component child : container.getComponents()) {
			JTree tree = child instanceof JTree ? (JTree) child : child instanceof Container ? findTree((Container) child) : null;
			if (tree != null) {
				return tree;
			}
		}
		return null;
	}
}
