/*
 * Queued background task that recounts the importable files in the source folder, which is the one
 * chosen in the tree, else the stored one.
 */
package app.importer;

import tasks.BackgroundTask;

final class CountImagesTask extends BackgroundTask {
	private final ImportDialog dialog;

	CountImagesTask(ImportDialog dialog, String taskid) {
		super(taskid, true);
		this.dialog = dialog;
	}

	@Override
	protected Object doInBackground() {
		dialog.countImportFiles(ShowImporterTask.source(dialog));
		return "done.";
	}
}
