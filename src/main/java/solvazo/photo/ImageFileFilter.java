/*
 * Accepts only regular files whose lowercased extension, as FileUtil.extension gives it, is one of
 * the listed image and raw types; one shared instance serves every caller.
 */
package solvazo.photo;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import de.schlichtherle.license.FileUtil;

/**
 * Accepts the image files a sequence can hold.
 */
public final class ImageFileFilter implements FileFilter {
	private static final ImageFileFilter instance = new ImageFileFilter();
	private static final List<String> extensions = Arrays.asList("jpg", "jpeg", "tif", "tiff", "dng", "cr2", "cr3", "nef", "arw", "orf", "rw2", "raf");

	private ImageFileFilter() {
	}

	public static ImageFileFilter getInstance() {
		return instance;
	}

	@Override
	public boolean accept(File file) {
		// Locale.ROOT keeps lowercasing independent of the user's locale, so IMG_1.JPG matches jpg
		// everywhere.
		String name = file.getName().toLowerCase(Locale.ROOT);
		return file.isFile() && extensions.contains(FileUtil.extension(name));
	}
}
