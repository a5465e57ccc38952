package de.schlichtherle.license;

import java.awt.Dimension;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * File helpers of the program.
 */
public final class FileUtil {

	private FileUtil() {
	}

	/** Deletes a folder with its contents; true when it is gone. */
	public static boolean deleteFolder(File folder) {
		File[] children = folder.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFolder(child);
			}
		}
		return folder.delete();
	}

	/** Copies a file, replacing the target. */
	public static void copyFile(File source, File target) throws IOException {
		Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/** A file name less the extension, e.g. the subfolder name for a video. */
	public static String nameWithoutExtension(File file) {
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		return dot > 0 ? name.substring(0, dot) : name;
	}

	/** Two digits, zero-padded. */
	public static String twoDigits(int number) {
		return String.format("%02d", number);
	}

	/** The size of an image, read from its header. */
	public static Dimension imageSize(File image) throws IOException {
		try (ImageInputStream in = ImageIO.createImageInputStream(image)) {
			Iterator<ImageReader> readers = in == null ? null : ImageIO.getImageReaders(in);
			if (readers == null || !readers.hasNext()) {
				throw new IOException("Unreadable image: " + image);
			}
			ImageReader reader = readers.next();
			try {
				reader.setInput(in);
				return new Dimension(reader.getWidth(0), reader.getHeight(0));
			} finally {
				reader.dispose();
			}
		}
	}

	/** A file name's extension, without the dot; empty when there is none. */
	public static String extension(String fileName) {
		int dot = fileName.lastIndexOf('.');
		return dot >= 0 ? fileName.substring(dot + 1) : "";
	}
}
