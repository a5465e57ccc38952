/*
 * Drops the dialog's cached thumbnail and repaints, so the preview panel scales the preview image
 * again.
 */
package app.importer;

final class ClearPreviewRunnable implements Runnable {
	private final ImportDialog dialog;

	ClearPreviewRunnable(ImportDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void run() {
		dialog.thumbnail = null;
		dialog.repaint();
	}
}
