package app.settings;

import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;

import solvazo.MainFrame;
import solvazo.Messages;
import solvazo.photo.MatchMode;

/**
 * Sets one white-balance type on every photo of the sequence and saves their sidecars.
 */
public final class SequenceWbDialog extends JDialog {
	/**
	 * The white-balance names offered in the combo box, in display order.
	 */
	static final String[] TYPES = {"As Shot", "Auto", "Daylight", "Cloudy", "Shade", "Tungsten", "Fluorescent", "Flash", "Custom"};

	final JComboBox<String> wbCombo = new JComboBox<String>(TYPES);

	public SequenceWbDialog(MainFrame mainFrame, String oldWbType) {
		super(mainFrame, Messages.get("SEQUENCE.WB.TYPE"));
		setLayout(new FlowLayout());
		// The combo box is not editable, so an oldWbType that is not in TYPES leaves the first
		// entry, "As Shot", selected.
		wbCombo.setSelectedItem(oldWbType);
		JButton okButton = new JButton(Messages.get("OK"));
		JButton cancelButton = new JButton(Messages.get("CANCEL"));
		okButton.addActionListener(e -> onOK(mainFrame));
		cancelButton.addActionListener(e -> dispose());
		add(new JLabel(Messages.get("WHITE.BALANCE")));
		add(wbCombo);
		add(okButton);
		add(cancelButton);
		pack();
	}

	/**
	 * Sets the chosen type on every photo of the sequence, selected or not. It then writes all the
	 * sidecars and repaints the table before closing the dialog.
	 */
	private void onOK(MainFrame mainFrame) {
		for (MatchMode photo : mainFrame.photos) {
			photo.setWhiteBalance((String) wbCombo.getSelectedItem());
		}
		mainFrame.photos.writeXmp();
		mainFrame.table().repaint();
		dispose();
	}
}
