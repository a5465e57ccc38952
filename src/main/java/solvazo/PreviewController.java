/*
 * Puts the preview picture in the centre and an inverted vertical zoom slider, 0 to 45, on the
 * right; each slider change hands its current value to a PreviewScaleUpdater run later on the
 * event thread.
 */
package solvazo;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;

/** The preview picture with its zoom slider. */
final class PreviewController extends JPanel {
	final MainFrame mainFrame;
	final PreviewImage image = new PreviewImage();
	final JSlider zoomSlider = new JSlider(JSlider.VERTICAL, 0, 45, 0);

	PreviewController(MainFrame mainFrame) {
		super(new BorderLayout());
		this.mainFrame = mainFrame;
		zoomSlider.setInverted(true);
		zoomSlider.setToolTipText(Messages.get("ZOOM"));
		zoomSlider.addChangeListener(e -> SwingUtilities.invokeLater(new PreviewScaleUpdater(this, zoomSlider.getValue())));
		add(image, BorderLayout.CENTER);
		add(zoomSlider, BorderLayout.EAST);
	}
}
