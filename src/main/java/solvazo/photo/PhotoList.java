/*
 * An ordered photo list that fills in missing EXIF data with one exiftool run and writes every
 * sidecar, logging each failed write and going on.
 */
package solvazo.photo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import solvazo.MainFrame;
import solvazo.Settings;

/**
 * The photos of a sequence, in order.
 */
public final class PhotoList extends ArrayList<MatchMode> {

	/** Reads the EXIF data of the photos that have none yet, in one exiftool run. */
	public void loadExif() {
		// -T prints one tab-separated line per file with the tags in this order and "-" for a
		// missing tag; -n gives plain numbers instead of formatted text.
		List<String> command = new ArrayList<String>(List.of(Settings.exifToolPath, "-n", "-T", "-Directory", "-FileName",
				"-DateTimeOriginal", "-ISO", "-ExposureTime", "-FNumber"));
		List<MatchMode> missing = new ArrayList<MatchMode>();
		for (MatchMode photo : this) {
			if (!photo.hasExif()) {
				missing.add(photo);
				command.add(photo.getFile().getPath());
			}
		}
		if (missing.isEmpty()) {
			return;
		}
		String output;
		try {
			output = new String(Settings.execute(command.toArray(new String[0])), "UTF-8");
		} catch (IOException e) {
			MainFrame.log.error("Could not run exiftool: " + e.getMessage());
			return;
		}
		for (String line : output.split("\\R")) {
			String[] tags = line.split("\t");
			if (tags.length < 6) {
				continue;
			}
			// Directory plus file name finds the photo again when it rebuilds the path that was
			// passed in; a photo with no matching line keeps no EXIF and is asked for again on the
			// next call.
			File file = new File(tags[0], tags[1]);
			for (MatchMode photo : missing) {
				if (photo.getFile().equals(file)) {
					// "-" and other non-numbers become 0; fields 100, 0.004 and 8 give ISO 100, a
					// 1/250 s exposure and f/8.
					photo.setExif(tags[2].equals("-") ? "" : tags[2], (int) MatchMode.number(tags[3]), MatchMode.number(tags[4]),
							MatchMode.number(tags[5]));
				}
			}
		}
	}

	/** Writes every photo's sidecar. */
	public void writeXmp() {
		for (MatchMode photo : this) {
			try {
				photo.writeXmp();
			} catch (IOException e) {
				MainFrame.log.error(e.getMessage());
			}
		}
	}
}
