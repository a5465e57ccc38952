/*
 * Every key release on the component it listens to calls ImportDialog.onVideoPathPasted, whichever
 * key was released.
 */
package app.importer;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

final class PasteKeyListener extends KeyAdapter {
	private final ImportDialog dialog;

	PasteKeyListener(ImportDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void keyReleased(KeyEvent e) {
		ImportDialog.onVideoPathPasted(dialog);
	}
}
