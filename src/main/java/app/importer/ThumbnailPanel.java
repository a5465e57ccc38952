/*
 * Panel that paints the dialog's preview image, scaled and centred. It keeps the scaled copy in
 * the dialog's thumbnail field, so later paints reuse it.
 */
package app.importer;

import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

import solvazo.photo.MatchMode;

/** Draws the dialog's preview image scaled to the panel, kept scaled in the dialog's thumbnail. */
final class ThumbnailPanel extends JPanel {
	private final ImportDialog dialog;

	ThumbnailPanel(ImportDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		BufferedImage image = dialog.previewImage;
		if (image == null) {
			return;
		}
		BufferedImage thumbnail = dialog.thumbnail;
		// The scaled copy is rebuilt when there is none, or when neither its width nor its height
		// equals the panel's. A match in one dimension is enough to reuse it.
		if (thumbnail == null || (thumbnail.getWidth() != getWidth() && thumbnail.getHeight() != getHeight())) {
			thumbnail = MatchMode.scale(image, getWidth(), getHeight());
			dialog.thumbnail = thumbnail;
		}
		// Centring: for a 400-pixel-wide panel and a 300-pixel-wide thumbnail, x = (400 - 300) / 2
		// = 50.
		g.drawImage(thumbnail, (getWidth() - thumbnail.getWidth()) / 2, (getHeight() - thumbnail.getHeight()) / 2, null);
	}
}
