package app.importer;

import java.io.File;

import tasks.BackgroundTask;

/** Counts and previews the source folder chosen in the dialog. */
class ShowImporterTask extends BackgroundTask {
	final ImportDialog dialog;

	ShowImporterTask(ImportDialog dialog, String taskid) {
		super(taskid, true);
		this.dialog = dialog;
	}

	/** The source folder: the one chosen in the source tree, else the stored one. */
	static File source(ImportDialog dialog) {
		File folder = dialog.getSourceChooser().getSelectedFile();
		return folder != null ? folder : new File(dialog.mainWindow.settings.importSourceFolder);
	}

	@Override
	protected Object doInBackground() {
		dialog.loadSourceFolder(source(dialog));
		return "done.";
	}
}
