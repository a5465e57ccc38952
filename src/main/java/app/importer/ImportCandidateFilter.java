/*
 * Used as a folder-listing filter that also collects results as a side effect. Each entry it sees
 * advances a status-bar count out of entryCount. Folders are added to the caller's subfolder
 * vector and rejected. Files that pass the shared image filter are appended to the dialog's file
 * list and accepted.
 */
package app.importer;

import java.io.File;
import java.io.FileFilter;
import java.util.Vector;

import solvazo.MainFrame;
import solvazo.photo.ImageFileFilter;

/**
 * Collects a folder's subfolders, and takes its images (without .jpg when JPGs are skipped) into
 * the dialog's file list.
 */
final class ImportCandidateFilter implements FileFilter {
	private final ImportDialog dialog;
	private final int entryCount;
	private final Vector<File> subfolders;
	private final boolean skipJpgs;
	private int checked = 0;

	ImportCandidateFilter(ImportDialog dialog, int entryCount, Vector<File> subfolders, boolean skipJpgs) {
		this.dialog = dialog;
		this.entryCount = entryCount;
		this.subfolders = subfolders;
		this.skipJpgs = skipJpgs;
	}

	@Override
	public boolean accept(File file) {
		MainFrame.updateStatus("CHECKING", file.getParent(), ++checked, entryCount);
		if (file.isDirectory()) {
			subfolders.add(file);
			return false;
		}
		// The .jpg test is case-insensitive, so with skipJpgs on, "A.JPG" is skipped, while
		// "a.jpeg" and other image types still go in.
		if (ImageFileFilter.getInstance().accept(file) && !(skipJpgs && file.getName().toLowerCase().endsWith(".jpg"))) {
			dialog.fileList.add(file);
			return true;
		}
		return false;
	}
}
