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

class MZXBHjUTest {
	private final File folder = new File(System.getProperty("user.home"), "helpers");

	@Test
	void filesAreCopiedMeasuredAndDeletedWithTheirFolder() throws IOException {
		File image = new File(folder, "deep/frame.tif");
		image.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "tif", image);
		File copy = new File(folder, "copy.tif");
		MZXBHjU.DBWe6Qfc(image, copy);
		assertArrayEquals(Files.readAllBytes(image.toPath()), Files.readAllBytes(copy.toPath()));
		assertEquals(new Dimension(30, 20), MZXBHjU.HOVvrCje(copy));
		assertThrows(IOException.class, () -> MZXBHjU.HOVvrCje(new File(folder, "missing.tif")));
		assertTrue(MZXBHjU.wPiTwKEs(folder));
		assertFalse(folder.exists());
	}

	@Test
	void namesArePaddedAndSplitAtTheirExtension() {
		assertEquals("07", MZXBHjU.DBWe6Qfc(7));
		assertEquals("12", MZXBHjU.DBWe6Qfc(12));
		assertEquals("holiday.clip", MZXBHjU.DBWe6Qfc(new File("/v/holiday.clip.mp4")));
		assertEquals("noext", MZXBHjU.DBWe6Qfc(new File("noext")));
		assertEquals("mp4", MZXBHjU.zk3VHKXn("a.b.mp4"));
		assertEquals("", MZXBHjU.zk3VHKXn("README"));
	}
}
