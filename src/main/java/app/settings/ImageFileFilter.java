/*
 * File-chooser filter that shows every folder and each file whose extension ImageIO can read. The
 * name is lowercased with the root locale before the test, and a name without a dot is tested with
 * an empty extension.
 */
package app.settings;

import java.io.File;
import java.util.Arrays;
import java.util.Locale;

import javax.imageio.ImageIO;
import javax.swing.filechooser.FileFilter;

import de.schlichtherle.license.FileUtil;
import solvazo.Messages;

/**
 * Shows folders and the images ImageIO can read.
 */
final class ImageFileFilter extends FileFilter {
	@Override
	public boolean accept(File file) {
		String name = file.getName().toLowerCase(Locale.ROOT);
		return file.isDirectory() || Arrays.asList(ImageIO.getReaderFileSuffixes()).contains(FileUtil.extension(name));
	}

	@Override
	public String getDescription() {
		return Messages.get("IMAGES");
	}
}
