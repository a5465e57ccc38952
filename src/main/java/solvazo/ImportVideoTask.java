/*
 * Queued task that has ffmpeg write every frame of one video as numbered JPGs into the
 * destination. When asked, each frame is then converted to DNG and the JPG is removed. When done,
 * the destination is loaded and selected in the folder tree.
 */
package solvazo;

import java.io.File;
import java.io.IOException;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import de.schlichtherle.license.FileUtil;
import tasks.BackgroundTask;

/**
 * Writes a video's frames as &lt;name&gt;_%05d.jpg into the destination with ffmpeg (DNG-converted
 * when asked), then loads the destination.
 */
final class ImportVideoTask extends BackgroundTask {
	private final MainFrame mainFrame;
	private final File video;
	private final File destination;
	private final boolean dng;

	ImportVideoTask(MainFrame mainFrame, File video, String destination, boolean dng) {
		super("IMPORT.VIDEO", true);
		this.mainFrame = mainFrame;
		this.video = video;
		this.destination = new File(destination);
		this.dng = dng;
	}

	@Override
	protected Object doInBackground() throws IOException {
		String name = FileUtil.nameWithoutExtension(video);
		// -y overwrites existing frames. For "clip.mp4" the frames are clip_00001.jpg,
		// clip_00002.jpg and so on. Standard output is discarded, and standard error is read by
		// the monitor thread for progress.
		Process process = new ProcessBuilder(Settings.mpegPath, "-y", "-i", video.getPath(), "-q:v", "2",
				new File(destination, name + "_%05d.jpg").getPath()).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		MainFrame.monitorProcessOutput(process.getErrorStream(), video.getName(), 0, 1F, Messages.get("IMPORTING.VIDEO"));
		try {
			// A non-zero exit shows an error and skips the DNG step.
			if (process.waitFor() != 0) {
				mainFrame.showMessage(Messages.get("ERROR"), Messages.get("COULD.NOT.IMPORT") + "\n" + video, JOptionPane.ERROR_MESSAGE);
				return "error.";
			}
		} catch (InterruptedException e) {
			// An interrupted wait kills ffmpeg, and the frames already written stay.
			process.destroy();
			return "cancelled.";
		}
		// The frames are found by name prefix and .jpg suffix, so older frames of the same name in
		// the folder are included too.
		File[] frames = destination.listFiles((folder, file) -> file.startsWith(name + "_") && file.endsWith(".jpg"));
		// The dng test sits in the loop condition, so without DNG the loop ends at once. Each
		// frame is converted at full quality and size before its JPG is deleted.
		for (int i = 0; dng && i < frames.length; i++) {
			ImportFilesTask.convertToDng(frames[i], destination, false, 0);
			frames[i].delete();
		}
		return "done.";
	}

	@Override
	protected void done() {
		// Clears the status text and hides the progress bar before loading the frames.
		MainFrame.updateStatus("RENDER", "", 0, 0);
		mainFrame.loadSequence(destination, false);
		SwingUtilities.invokeLater(new DirChooserRefresh(mainFrame, destination));
	}
}
