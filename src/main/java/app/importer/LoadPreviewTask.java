package app.importer;

/** Counts and previews a newly chosen source folder. */
final class LoadPreviewTask extends ShowImporterTask {
	LoadPreviewTask(ImportDialog dialog, String taskid) {
		super(dialog, taskid);
	}
}
