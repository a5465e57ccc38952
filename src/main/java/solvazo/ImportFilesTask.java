/*
 * Queued import task that works through the file list in order. Each file is either copied into
 * the destination or run through the DNG converter, which writes there. With renaming on, files
 * are named after the destination folder plus a five-digit counter. The dialog, if one exists,
 * shows a progress bar. When the task is done, the destination is loaded as the sequence and
 * selected in the folder tree.
 */
package solvazo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import app.importer.ImportDialog;
import de.schlichtherle.license.FileUtil;
import tasks.BackgroundTask;

/**
 * Copies photos into the import destination (renamed after the destination folder when asked),
 * or converts them there with the DNG converter; the dialog shows the progress. The destination
 * is loaded afterwards.
 */
final class ImportFilesTask extends BackgroundTask {
	private final MainFrame mainFrame;
	private final Vector files;
	private final File destination;
	private final boolean dng;
	private final boolean rename;
	private final boolean lossy;
	/**
	 * The long-side size passed to the converter; 0 leaves the size unchanged.
	 */
	private final int side;

	ImportFilesTask(MainFrame mainFrame, Vector files, String destination, boolean dng, boolean rename, boolean lossy, int side) {
		super("IMPORT", true);
		this.mainFrame = mainFrame;
		this.files = files;
		this.destination = new File(destination);
		this.dng = dng;
		this.rename = rename;
		this.lossy = lossy;
		this.side = side;
	}

	@Override
	protected Object doInBackground() {
		ImportDialog dialog = mainFrame.importDialog;
		if (dialog != null) {
			// The controls are switched with true here and with false in done(), so each import
			// brackets the dialog's state.
			dialog.setControlsEnabled(true);
			dialog.getProgressPanel().setVisible(true);
			dialog.getProgressBar().setMaximum(files.size());
		}
		// Cancelling stops before the next file, and the files already imported stay.
		for (int i = 0; i < files.size() && !isCancelled(); i++) {
			File file = (File) files.get(i);
			// With renaming on and a destination named "Trip", the first file becomes "Trip_00001"
			// and the second "Trip_00002". Without renaming, the source's base name is kept.
			String name = rename ? destination.getName() + "_" + String.format("%05d", i + 1) : FileUtil.nameWithoutExtension(file);
			try {
				if (dng) {
					convertToDng(file, destination, lossy, side);
					// The converter names its output after the source's base name, so that .dng is
					// then renamed to the chosen name.
					new File(destination, FileUtil.nameWithoutExtension(file) + ".dng").renameTo(new File(destination, name + ".dng"));
				} else {
					// A copy keeps the source extension as written and replaces any file of the
					// same name.
					FileUtil.copyFile(file, new File(destination, name + "." + FileUtil.extension(file.getName())));
				}
			} catch (IOException e) {
				MainFrame.log.error("Could not import " + file, e);
				mainFrame.showMessage(Messages.get("ERROR"), Messages.get("COULD.NOT.IMPORT") + "\n" + file, JOptionPane.ERROR_MESSAGE);
				// The first failure is logged and shown, and the remaining files are skipped.
				break;
			}
			if (dialog != null) {
				dialog.getProgressBar().setValue(i + 1);
				dialog.getProgressBar().setString((i + 1) + " / " + files.size());
			}
		}
		return "done.";
	}

	@Override
	protected void done() {
		if (mainFrame.importDialog != null) {
			mainFrame.importDialog.setControlsEnabled(false);
		}
		// The destination is loaded without EXIF data. The tree refresh is queued on the event
		// thread and then selects the destination.
		mainFrame.loadSequence(destination, false);
		SwingUtilities.invokeLater(new DirChooserRefresh(mainFrame, destination));
	}

	/** Runs the DNG converter on one file; it writes &lt;base&gt;.dng into the folder. */
	static void convertToDng(File file, File folder, boolean lossy, int side) throws IOException {
		// With lossy on and side 2048, the command becomes: converter, -lossy, -side, 2048, -d,
		// folder, file.
		List<String> command = new ArrayList<String>(List.of(Settings.getDngConverterPath()));
		if (lossy) {
			command.add("-lossy");
		}
		// A side of 0 or less adds no size option.
		if (side > 0) {
			command.addAll(List.of("-side", String.valueOf(side)));
		}
		command.addAll(List.of("-d", folder.getPath(), file.getPath()));
		Settings.execute(command.toArray(new String[0]));
	}
}
