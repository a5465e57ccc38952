/*
 * Paints a dark background, then the frame centred and scaled to fit times the zoom scale, then
 * the capture time when the setting asks for it.
 */
package solvazo;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

/** Draws the current frame scaled to fit, zoomed by the scale, with its capture time when asked. */
final class PreviewImage extends JComponent {
	private BufferedImage image;
	private String captureTime = "";
	private float scale = 1F;

	void setFrame(BufferedImage image, String captureTime) {
		this.image = image;
		this.captureTime = captureTime;
		repaint();
	}

	void setScale(float scale) {
		this.scale = scale;
	}

	@Override
	protected void paintComponent(Graphics g) {
		g.setColor(Color.DARK_GRAY);
		g.fillRect(0, 0, getWidth(), getHeight());
		if (image == null) {
			return;
		}
		// Example: a 6000x4000 frame in a 960x540 component gives min(0.16, 0.135) = 0.135, so
		// 810x540 drawn at x 75; at scale 2 it is 1620x1080 at (-330, -270), its edges cut off.
		float fit = scale * Math.min((float) getWidth() / image.getWidth(), (float) getHeight() / image.getHeight());
		int w = Math.round(image.getWidth() * fit);
		int h = Math.round(image.getHeight() * fit);
		g.drawImage(image, (getWidth() - w) / 2, (getHeight() - h) / 2, w, h, null);
		if (Settings.showCaptureTime && !captureTime.isEmpty()) {
			g.setColor(Color.WHITE);
			g.drawString(captureTime, 10, getHeight() - 10);
		}
	}
}
