/*
 * Runnable that shows one frame in the preview. It loads the photo's thumbnail at preview size
 * first if the photo has none. It selects that row only when at most one row is selected.
 */
package solvazo;

import solvazo.photo.MatchMode;

/** Shows a frame in the preview and selects its row, unless the selection is restricted. */
final class FrameSeekTask implements Runnable {
	private final FrameSliderListener listener;
	private final int frame;

	FrameSeekTask(FrameSliderListener listener, int frame) {
		this.listener = listener;
		this.frame = frame;
	}

	@Override
	public void run() {
		MainFrame mainFrame = listener.frame;
		// A frame past the end of the sequence is ignored, for example after a smaller folder was
		// loaded.
		if (frame >= mainFrame.photos.size()) {
			return;
		}
		MatchMode photo = mainFrame.photos.get(frame);
		if (photo.getThumbnail() == null) {
			photo.loadThumbnail(Settings.previewWidth, Settings.previewHeight, mainFrame.embeddedPreviews);
		}
		mainFrame.preview.setFrame(photo.getThumbnail(), photo.getCaptureDate());
		// With several rows selected, the selection is kept, so playback stays within it.
		if (!mainFrame.isSelectionRestricted()) {
			mainFrame.sequenceTable.setRowSelectionInterval(frame, frame);
		}
	}
}
