/*
 * Builds a two-column form of label and control pairs filled from the stored render settings and
 * shows it in an OK/Cancel dialog. Only when OK is pressed and the width, height, speed and frame
 * rate all parse as numbers does ask copy every control back into Settings; otherwise the stored
 * settings stay as they were.
 */
package solvazo;

import java.awt.GridLayout;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

/** The render options, shown from the stored ones; OK stores what was chosen. */
final class RenderPanel extends JPanel {
	final JComboBox<String> codecCombo = new JComboBox<String>(new String[] {"H264", "H265", "ProRes"});
	final JComboBox<String> chromaCombo = new JComboBox<String>(new String[] {"420", "422", "444"});
	final JSpinner qualitySpinner = new JSpinner(new SpinnerNumberModel(Settings.renderQuality, 0, 5, 1));
	/**
	 * The frame rate is kept as text, so a value such as 29.97 is stored as typed.
	 */
	final JTextField frameRateField = new JTextField(Settings.renderFrameRate);
	final JTextField widthField = new JTextField(String.valueOf(Settings.renderWidth));
	final JTextField heightField = new JTextField(String.valueOf(Settings.renderHeight));
	final JCheckBox widescreenBox = new JCheckBox("", Settings.renderWidescreen);
	final JTextField speedField = new JTextField(String.valueOf(Settings.renderSpeed));
	final JCheckBox sharpenBox = new JCheckBox("", Settings.renderSharpen);
	final JTextField textField = new JTextField(Settings.renderText);
	final JCheckBox showTextBox = new JCheckBox("", Settings.renderShowText);
	final JCheckBox stabilizeBox = new JCheckBox("", Settings.renderStabilize);
	final JCheckBox tripodBox = new JCheckBox("", Settings.renderTripod);
	final JCheckBox blendBox = new JCheckBox("", Settings.renderBlend);
	/**
	 * The stored count is raised to at least 2 so it fits the spinner's range of 2 to 10, since a
	 * SpinnerNumberModel rejects a starting value outside its bounds; a stored 0 shows as 2.
	 */
	final JSpinner blendCountSpinner = new JSpinner(new SpinnerNumberModel(Math.max(2, Settings.renderBlendCount), 2, 10, 1));
	final JCheckBox deleteSequenceBox;
	final JCheckBox openWhenDoneBox = new JCheckBox("", Settings.openWhenDone);
	final JTextField outputField;

	/**
	 * output fills the output field; deleteSequence checks the delete box even when the stored
	 * setting is off.
	 */
	RenderPanel(String output, boolean deleteSequence) {
		// Zero rows lets the grid grow with the components, so each label lands in the left column
		// and its control in the right.
		super(new GridLayout(0, 2, 10, 2));
		codecCombo.setSelectedItem(Settings.renderCodec);
		chromaCombo.setSelectedItem(Settings.renderChroma);
		// The blend box is greyed out when blending is unsupported but keeps its stored state.
		blendBox.setEnabled(Settings.blendSupported);
		deleteSequenceBox = new JCheckBox("", deleteSequence || Settings.renderDeleteSequence);
		outputField = new JTextField(output, 30);
		// labels and controls pair by index, 18 each; a new option must go into both arrays at the
		// same place, or labels sit beside the wrong controls.
		String[] labels = {"RENDER.CODEC", "RENDER.CHROMA", "RENDER.QUALITY", "RENDER.FRAME.RATE", "RENDER.WIDTH", "RENDER.HEIGHT",
				"RENDER.WIDESCREEN", "RENDER.SPEED", "RENDER.SHARPEN", "RENDER.TEXT", "RENDER.SHOW.TEXT", "RENDER.STABILIZE",
				"RENDER.TRIPOD", "RENDER.BLEND", "RENDER.BLEND.COUNT", "RENDER.DELETE.SEQUENCE", "RENDER.OPEN.WHEN.DONE", "RENDER.OUTPUT"};
		java.awt.Component[] controls = {codecCombo, chromaCombo, qualitySpinner, frameRateField, widthField, heightField,
				widescreenBox, speedField, sharpenBox, textField, showTextBox, stabilizeBox, tripodBox, blendBox,
				blendCountSpinner, deleteSequenceBox, openWhenDoneBox, outputField};
		for (int i = 0; i < labels.length; i++) {
			add(new JLabel(Messages.get(labels[i])));
			add(controls[i]);
		}
	}

	/** Shows the options; true when OK stored them, false on cancel or a bad number. */
	boolean ask(MainFrame mainFrame) {
		if (JOptionPane.showConfirmDialog(mainFrame, this, Messages.get("MENU.RENDER"), JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION) {
			return false;
		}
		try {
			// All four numbers are parsed before any is stored, so one bad entry leaves every
			// setting untouched; a width of "1920" with a speed of "x" stores nothing.
			int width = Integer.parseInt(widthField.getText().trim());
			int height = Integer.parseInt(heightField.getText().trim());
			float speed = Float.parseFloat(speedField.getText());
			// The frame rate is only checked here and stored below as trimmed text; "25fps" is
			// refused.
			Float.parseFloat(frameRateField.getText());
			Settings.renderWidth = width;
			Settings.renderHeight = height;
			Settings.renderSpeed = speed;
		} catch (NumberFormatException e) {
			mainFrame.showMessage(Messages.get("ERROR"), Messages.get("PLEASE.ENTER.A.NUMBER"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		Settings.renderFrameRate = frameRateField.getText().trim();
		Settings.renderCodec = (String) codecCombo.getSelectedItem();
		Settings.renderChroma = (String) chromaCombo.getSelectedItem();
		// The spinners hold Integer values, as their models were built from ints.
		Settings.renderQuality = (Integer) qualitySpinner.getValue();
		Settings.renderWidescreen = widescreenBox.isSelected();
		Settings.renderSharpen = sharpenBox.isSelected();
		Settings.renderText = textField.getText();
		Settings.renderShowText = showTextBox.isSelected();
		Settings.renderStabilize = stabilizeBox.isSelected();
		Settings.renderTripod = tripodBox.isSelected();
		Settings.renderBlend = blendBox.isSelected();
		Settings.renderBlendCount = (Integer) blendCountSpinner.getValue();
		Settings.renderDeleteSequence = deleteSequenceBox.isSelected();
		Settings.openWhenDone = openWhenDoneBox.isSelected();
		Settings.renderOutput = outputField.getText();
		return true;
	}
}
