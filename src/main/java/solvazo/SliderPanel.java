package solvazo;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JSlider;

/** The frame slider under the preview: moving it shows that frame. */
final class SliderPanel extends JPanel {
	private final JSlider slider = new JSlider(0, 0, 0);

	SliderPanel(MainFrame mainFrame) {
		super(new BorderLayout());
		slider.addChangeListener(new FrameSliderListener(mainFrame));
		add(slider, BorderLayout.CENTER);
	}

	JSlider getSlider() {
		return slider;
	}
}
