/*
 * Repaints the dialog and, unlike clearing the preview, keeps the cached thumbnail for reuse.
 */
package app.importer;

final class RefreshPreviewRunnable implements Runnable {
	private final ImportDialog dialog;

	RefreshPreviewRunnable(ImportDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void run() {
		dialog.repaint();
	}
}
