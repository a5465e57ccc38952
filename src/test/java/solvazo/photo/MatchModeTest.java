/*
 * Tests MatchMode's XMP sidecar round trip and PhotoList's EXIF loading through exiftool, on
 * generated JPEGs.
 */
package solvazo.photo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import solvazo.TestSupport;

class MatchModeTest {

	@Test
	void sidecarIsWrittenAndReadKeepingUnknownAttributes() throws Exception {
		File folder = TestSupport.photos("xmp", 1);
		File sidecar = new File(folder, "img_01.xmp");
		// The sidecar holds Temperature, which the test never edits, and Contrast2012 +12, read
		// back as value 1; writing must keep Temperature in the file.
		Files.writeString(sidecar.toPath(), "<x:xmpmeta xmlns:x=\"adobe:ns:meta/\"><rdf:RDF xmlns:rdf="
				+ "\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\"><rdf:Description rdf:about=\"\" xmlns:crs="
				+ "\"http://ns.adobe.com/camera-raw-settings/1.0/\" crs:Temperature=\"5600\" crs:Contrast2012=\"+12\"/>"
				+ "</rdf:RDF></x:xmpmeta>");
		MatchMode photo = new MatchMode(new File(folder, "img_01.jpg"));
		assertEquals(12F, photo.getValue(1));
		// A sidecar without a rating reads as keyframe 0.
		assertEquals(0, photo.getKeyframe());
		photo.setKeyframe(3);
		photo.setValue(0, 0.5F);
		photo.writeXmp();
		MatchMode again = new MatchMode(photo.getFile());
		assertEquals(3, again.getKeyframe());
		assertEquals(0.5F, again.getValue(0));
		assertEquals(12F, again.getValue(1));
		assertTrue(Files.readString(sidecar.toPath()).contains("crs:Temperature=\"5600\""));
	}

	@Test
	void exifIsReadThroughExiftoolForPhotosWithoutIt() throws Exception {
		File folder = TestSupport.photos("exif", 2);
		TestSupport.exif(folder, "-DateTimeOriginal=2026:03:04 05:06:07", "-ISO=200", "-ExposureTime=1/125", "-FNumber=5.6");
		PhotoList list = new PhotoList();
		list.add(new MatchMode(new File(folder, "img_01.jpg")));
		list.add(new MatchMode(new File(folder, "img_02.jpg")));
		// The date stays in exiftool's text form, exposure 1/125 becomes 0.008 and the f-number
		// 5.6 a float.
		list.loadExif();
		assertEquals("2026:03:04 05:06:07", list.get(1).getCaptureDate());
		assertEquals(200, list.get(1).getIso());
		assertEquals(0.008F, list.get(1).getExposureTime());
		assertEquals(5.6F, list.get(1).getFNumber());
	}
}
