/*
 * Presents the main window's photo list as a table, one row a photo: seven fixed columns, then one
 * per develop value. Cells are read from the photos at call time; only the develop value columns
 * are editable, and edits go into the photo's sidecar data.
 */
package solvazo;

import javax.swing.table.AbstractTableModel;

import solvazo.photo.MatchMode;

/**
 * One row a photo: #, file, KF, date, ISO, shutter, aperture, then the develop values (editable).
 */
final class SequenceTableModel extends AbstractTableModel {
	private static final String[] COLUMNS = {"COLUMN.NUMBER", "COLUMN.FILE", "COLUMN.KF", "COLUMN.DATE", "COLUMN.ISO",
			"COLUMN.SHUTTER", "COLUMN.APERTURE"};
	private final MainFrame mainFrame;

	SequenceTableModel(MainFrame mainFrame) {
		this.mainFrame = mainFrame;
	}

	@Override
	public int getRowCount() {
		return mainFrame.photos.size();
	}

	@Override
	public int getColumnCount() {
		// With frameOffset 7 and eight values this gives 15 columns; column 9 is VALUES[2], with
		// header key COLUMN.Highlights2012.
		return TransitionSettings.frameOffset + MatchMode.VALUES.length;
	}

	@Override
	public String getColumnName(int column) {
		return Messages.get(column < TransitionSettings.frameOffset ? COLUMNS[column]
				: "COLUMN." + MatchMode.VALUES[column - TransitionSettings.frameOffset]);
	}

	@Override
	public Class<?> getColumnClass(int column) {
		return column >= TransitionSettings.frameOffset ? Float.class : column == 0 || column == 2 ? Integer.class : String.class;
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return column >= TransitionSettings.frameOffset;
	}

	@Override
	public Object getValueAt(int row, int column) {
		MatchMode photo = mainFrame.photos.get(row);
		boolean exif = photo.hasExif();
		switch (column) {
		case 0:
			// Row 0 shows as 1 when counting starts at one.
			return row + (Settings.startCountingAtOne ? 1 : 0);
		case 1:
			return photo.getFile().getName();
		case 2:
			return photo.getKeyframe();
		case 3:
			return photo.getCaptureDate();
		case 4:
			return exif && photo.getIso() > 0 ? String.valueOf(photo.getIso()) : "";
		case 5:
			float t = photo.getExposureTime();
			// A time under a second shows as a rounded fraction: 0.004 gives 1/250, while 2 gives
			// "2.0s"; no EXIF or a time of 0 gives an empty cell.
			return !exif || t <= 0 ? "" : t < 1 ? "1/" + Math.round(1 / t) : t + "s";
		case 6:
			return exif && photo.getFNumber() > 0 ? "f/" + photo.getFNumber() : "";
		default:
			return photo.getValue(column - TransitionSettings.frameOffset);
		}
	}

	@Override
	public void setValueAt(Object value, int row, int column) {
		// The editor's value must be a Number, as getColumnClass reports Float for these columns.
		mainFrame.photos.get(row).setValue(column - TransitionSettings.frameOffset, ((Number) value).floatValue());
		fireTableCellUpdated(row, column);
	}
}
