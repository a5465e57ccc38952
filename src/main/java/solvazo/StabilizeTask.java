package solvazo;

import java.io.File;
import java.io.IOException;

import tasks.BackgroundTask;

/**
 * The first pass of a stabilised render: ffmpeg's vidstabdetect writes transforms.trf (in the
 * working folder, where the render reads it).
 */
final class StabilizeTask extends BackgroundTask {
	private final File sequence;
	private final String imageExtension;

	StabilizeTask(File sequence, String imageExtension) {
		super("STABILIZE", true);
		this.sequence = sequence;
		this.imageExtension = imageExtension;
	}

	@Override
	protected Object doInBackground() throws IOException {
		MainFrame.updateStatus("RENDER", Messages.get("STABILIZING"), 0, 0);
		Settings.execute(Settings.mpegPath, "-y", "-i", sequence.getPath() + File.separator + "LRT_%05d." + imageExtension,
				"-vf", "format=yuv420p,vidstabdetect=result=transforms.trf", "-f", "null", "-");
		return "done.";
	}
}
