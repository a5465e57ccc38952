/*
 * Checks the file helpers with real files in a folder under the user's home: copying, reading an
 * image's size, deleting a folder, and padding and splitting names.
 */
package de.schlichtherle.license;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

class FileUtilTest {
	private final File folder = new File(System.getProperty("user.home"), "helpers");

	@Test
	void filesAreCopiedMeasuredAndDeletedWithTheirFolder() throws IOException {
		File image = new File(folder, "deep/frame.tif");
		// The nested folder lets deleteFolder show that it removes subfolders together with their
		// files.
		image.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "tif", image);
		File copy = new File(folder, "copy.tif");
		FileUtil.copyFile(image, copy);
		assertArrayEquals(Files.readAllBytes(image.toPath()), Files.readAllBytes(copy.toPath()));
		assertEquals(new Dimension(30, 20), FileUtil.imageSize(copy));
		// A missing file is expected to raise IOException rather than return a size.
		assertThrows(IOException.class, () -> FileUtil.imageSize(new File(folder, "missing.tif")));
		assertTrue(FileUtil.deleteFolder(folder));
		assertFalse(folder.exists());
	}

	@Test
	void namesArePaddedAndSplitAtTheirExtension() {
		assertEquals("07", FileUtil.twoDigits(7));
		assertEquals("12", FileUtil.twoDigits(12));
		// Only the last extension is cut off, and a name without a dot comes back whole; in that
		// case extension returns empty text.
		assertEquals("holiday.clip", FileUtil.nameWithoutExtension(new File("/v/holiday.clip.mp4")));
		assertEquals("noext", FileUtil.nameWithoutExtension(new File("noext")));
		assertEquals("mp4", FileUtil.extension("a.b.mp4"));
		assertEquals("", FileUtil.extension("README"));
	}
}
