/*
 * The application's main window and the hub of the program's logic. The constructor builds the
 * menus, the folder tree, the sequence table, the preview and EXIF tabs and the status bar.
 * Choosing a folder calls loadSequence, which swaps in a new PhotoList and enables the commands.
 * The commands then edit the photos' values, keyframes and sidecars and repaint the table. Slow
 * work goes to the static task queue, and static helpers such as updateStatus reach the window
 * through Settings.mainWindow from any thread. The static column and the photo select flags are
 * shared between the table listeners and the commands.
 */
package solvazo;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.table.TableColumn;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

import app.importer.ImportDialog;
import curves.Curve;
import curves.LinearCurve;
import de.schlichtherle.license.FileUtil;
import solvazo.photo.ImageFileFilter;
import solvazo.photo.MatchMode;
import solvazo.photo.PhotoList;
import solvazo.tools.dirChooser.swing.JDirectoryChooser;
import tasks.BackgroundTask;
import tasks.TaskQueue;

/**
 * The main window: the folder tree, the sequence table, the preview and EXIF tabs and the status
 * bar. The commands of {@link CommandAction} end up in its methods.
 */
public final class MainFrame extends JFrame {
	/**
	 * Built once when the class loads; other classes log through MainFrame.log.
	 */
	public static final Logger log = createLog();
	/** The one queue that runs the background tasks in order. */
	public static final TaskQueue taskQueue = new TaskQueue();
	/** The model column the header's column commands work on. */
	static int column = TransitionSettings.frameOffset;
	/** False while a playback runs. */
	static boolean finished = true;

	/** The menus: a menu's key, then its commands ("-" for a separator). */
	private static final String[][] MENUS = {
			{"MENU.FILE", "IMPORT", "IMPORT.VIDEO", "-", "SAVE", "RELOAD", "RELOAD.ALL", "RELOAD.EXIFDATA", "REFRESH.DIRCHOOSER",
					"-", "XMPINFO", "REVEAL", "SHOWLOG", "-", "RENDER"},
			{"MENU.EDIT", "COPY", "PASTE", "PASTEXMP", "CLEARMD", "-", "ARITHMETICCALC", "SEQUENCE.WB.TYPE", "TWISTEDLENS",
					"DATE.SHIFT", "-", "SETTINGS"},
			{"MENU.SELECT", "SELECTALL", "INVERTSELECTION", "SELECTNTH", "SELECTBYCRITERIA", "SELECT.KEYFRAMES"},
			{"MENU.COLUMN", "SELECTALLCOLUMNS", "SELECTONLYTHIS", "-", "RESET", "RESETEXCEPTKF", "FILLDOWN", "AUTO.TRANSITION.COL"},
			{"MENU.KEYFRAMES", "KF0", "KF1", "KF2", "KF3", "KF4", "KF5", "-", "AUTOKF", "EVENKF", "CREATE.KEYFRAMES.EQUIDISTANT",
					"REMOVE.ALL.KF", "REMOVE.FOURSTAR.KF", "-", "CREATESNAPSHOT", "LOADSNAPSHOT"},
			{"MENU.TRANSITIONS", "AUTOTRANS", "LINEAR", "EASED", "CURVED", "AUTO.TRANSITION.SPECIAL.KF", "INDIVIDUAL.TRANSITIONS",
					"-", "INITIALIZE", "HOLYGRAIL", "HOLYGRAIL.MATCH", "-", "DEFLICKER", "DEFLICKER.ON", "DEFLICKER.REFINE",
					"RECALCDEFLICKER", "REMOVE.DEFLICKER", "VISUAL.PREVIEWS"},
			{"MENU.FILES", "DELETE", "NEW.FOLDER.WITH.IMAGES", "MOVE.IMAGES", "RENAME.DATE"},
			{"MENU.HELP", "ABOUT", "REGISTER"}};
	/** Commands that need no loaded sequence. */
	private static final List<String> ALWAYS_ENABLED = Arrays.asList("IMPORT", "IMPORT.VIDEO", "REFRESH.DIRCHOOSER", "SHOWLOG",
			"SETTINGS", "ABOUT", "REGISTER");

	public final Settings settings;
	public final ResourceBundle resources = ResourceBundle.getBundle("solvazo/MainFrame");
	public final Icon openFolderIcon = UIManager.getIcon("FileView.directoryIcon");
	/**
	 * loadSequence builds a new list and assigns it here, so a reference taken earlier keeps the
	 * previous folder's photos.
	 */
	public PhotoList photos = new PhotoList();
	/**
	 * Set by deletePhotos to the queued cleanup worker.
	 */
	BackgroundTask task;
	/**
	 * Set by render to the queued video render worker.
	 */
	BackgroundTask currentTask;
	SnapshotStore snapshots;
	float curveFactor = 2F;
	/**
	 * Null until the first loadSequence sets a linear curve, and kept across later loads;
	 * applyCurve replaces it.
	 */
	private Curve curve;
	/** The value columns that transitions, paste and arithmetic work on. */
	final boolean[] activeColumns = new boolean[MatchMode.VALUES.length];
	/**
	 * Null until copy runs, and until then paste does nothing.
	 */
	private MatchMode clipboard;
	/** Previews come from the photos' embedded previews (see setExifQuality). */
	boolean embeddedPreviews = false;
	/**
	 * Created on the first import command and reused after that; the import task checks it for
	 * null.
	 */
	ImportDialog importDialog;

	final JDirectoryChooser dirChooser;
	final SequenceTableModel tableModel = new SequenceTableModel(this);
	final JTable sequenceTable = new JTable(tableModel);
	/**
	 * Range 0..0 until a sequence loads; loadSequence then sets the maximum to photo count minus
	 * one.
	 */
	final JSlider frameSlider = new JSlider(0, 0, 0);
	JButton playButton;
	final JToggleButton arithmeticToggle;
	/**
	 * Assigned by the ExifControls constructor, not here.
	 */
	JCheckBox keepQualityBox;
	final PreviewController viewer;
	final PreviewImage preview;
	final PlaybackPanel controls;
	final ExifControls exifControls;
	private final JLabel statusLabel = new JLabel(" ");
	private final JProgressBar progressBar = new JProgressBar();
	private final JLabel durationLabel = new JLabel();

	/**
	 * The logger passes DEBUG and above. The console shows INFO and above, and the file gets
	 * everything. If the file cannot be opened, only the console remains and the error goes there.
	 */
	private static Logger createLog() {
		Logger logger = Logger.getLogger("solvazo");
		logger.setLevel(Level.DEBUG);
		PatternLayout layout = new PatternLayout("%d{ISO8601} %-5p %m%n");
		ConsoleAppender console = new ConsoleAppender(layout);
		console.setThreshold(Level.INFO);
		logger.addAppender(console);
		try {
			logFile().getParentFile().mkdirs();
			logger.addAppender(new FileAppender(layout, logFile().getPath()));
		} catch (IOException e) {
			logger.error("Could not open the log file: " + e.getMessage());
		}
		return logger;
	}

	/**
	 * For example, <home>/.solvazo/solvazo.log.
	 */
	static File logFile() {
		return new File(System.getProperty("user.home"), ".solvazo" + File.separator + "solvazo.log");
	}

	MainFrame(Settings settings) {
		this.settings = settings;
		// Registered before anything else is built, so static helpers that go through
		// Settings.mainWindow find this window.
		Settings.mainWindow = this;
		// Every value column starts active for transitions, paste and arithmetic.
		Arrays.fill(activeColumns, true);
		updateTitle();
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				// Settings are saved on close, before the frame is disposed.
				settings.save();
			}
		});

		/* menus and the header's column menu */
		JMenuBar menuBar = new JMenuBar();
		JPopupMenu columnMenu = new JPopupMenu();
		// Row 0 of each menu entry is the menu's key. "-" adds a separator, and every other entry
		// becomes a CommandAction labelled from "MENU." plus the command. Commands outside
		// ALWAYS_ENABLED follow the global enable state.
		for (String[] menuCommands : MENUS) {
			JMenu menu = new JMenu(Messages.get(menuCommands[0]));
			for (int i = 1; i < menuCommands.length; i++) {
				if (menuCommands[i].equals("-")) {
					menu.addSeparator();
				} else {
					CommandAction action = new CommandAction(Messages.get("MENU." + menuCommands[i]), menuCommands[i]);
					action.globalToggle = !ALWAYS_ENABLED.contains(menuCommands[i]);
					menu.add(action);
					// The Column menu's action objects are also added to the header popup, so
					// enabling or disabling them affects both menus.
					if (menuCommands[0].equals("MENU.COLUMN")) {
						columnMenu.add(action);
					}
				}
			}
			menuBar.add(menu);
		}
		setJMenuBar(menuBar);

		/* toolbar */
		JToolBar toolBar = new JToolBar();
		JToggleButton exifButton = new JToggleButton(Messages.get("EXIF"));
		exifButton.addActionListener(new ToggleSyncListener(this));
		toolBar.add(exifButton);
		toolBar.add(new JToggleButton(new CommandAction(Messages.get("MENU.SELECTBYCRITERIA"), "SELECTBYCRITERIA")));
		arithmeticToggle = new JToggleButton(new CommandAction(Messages.get("MENU.ARITHMETICCALC"), "ARITHMETICCALC"));
		toolBar.add(arithmeticToggle);

		/* folder tree */
		dirChooser = new JDirectoryChooser();
		dirChooser.addPropertyChangeListener(JFileChooser.SELECTED_FILE_CHANGED_PROPERTY, e -> {
			File folder = (File) e.getNewValue();
			// A selection equal to the current folder is not loaded twice; main clears lastFolder
			// first so that the startup selection still loads.
			if (folder != null && !folder.getPath().equals(Settings.lastFolder())) {
				loadSequence(folder, false);
			}
		});

		/* sequence table */
		sequenceTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		// Mirrors the table selection into each photo's select flag, with row i standing for photo
		// i.
		sequenceTable.getSelectionModel().addListSelectionListener(e -> {
			for (int i = 0; i < photos.size(); i++) {
				photos.get(i).select(sequenceTable.isRowSelected(i));
			}
		});
		sequenceTable.getTableHeader().addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// Popup triggers fire on press on some platforms and on release on others, so both
				// events run the same check.
				mouseReleased(e);
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				int viewColumn = sequenceTable.columnAtPoint(e.getPoint());
				if (e.isPopupTrigger() && viewColumn >= 0) {
					// The model index, not the view index, is stored, so the column commands still
					// hit the right column after the user reorders columns.
					column = sequenceTable.convertColumnIndexToModel(viewColumn);
					columnMenu.show(e.getComponent(), e.getX(), e.getY());
				}
			}
		});
		// The EXIF columns start hidden, and the active value headers are drawn in bold.
		showExifColumns(false);
		updateHeader();

		/* preview and EXIF tabs */
		viewer = new PreviewController(this);
		preview = viewer.image;
		controls = new PlaybackPanel(this);
		exifControls = new ExifControls(this);
		JPanel previewTab = new JPanel(new BorderLayout());
		previewTab.add(viewer, BorderLayout.CENTER);
		previewTab.add(controls, BorderLayout.SOUTH);
		JTabbedPane tabs = new JTabbedPane();
		tabs.addTab(Messages.get("PREVIEW"), previewTab);
		tabs.addTab(Messages.get("EXIF"), exifControls);
		// Clamps the stored tab index to the last tab; a stored 5 with two tabs selects index 1.
		tabs.setSelectedIndex(Math.min(Settings.selectedTab, tabs.getTabCount() - 1));
		tabs.addChangeListener(new TabChangeListener());

		/* status bar */
		JButton cancelButton = new JButton(Messages.get("CANCEL"));
		// The Cancel button and the Escape key both cancel through the task queue.
		cancelButton.addActionListener(e -> taskQueue.cancel());
		getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "CANCEL");
		getRootPane().getActionMap().put("CANCEL", new AbstractAction() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent e) {
				taskQueue.cancel();
			}
		});
		// Hidden until updateStatus is called with a maximum above 0.
		progressBar.setVisible(false);
		JPanel statusBar = new JPanel();
		statusBar.setLayout(new javax.swing.BoxLayout(statusBar, javax.swing.BoxLayout.X_AXIS));
		statusBar.add(statusLabel);
		statusBar.add(javax.swing.Box.createHorizontalGlue());
		statusBar.add(progressBar);
		statusBar.add(durationLabel);
		statusBar.add(cancelButton);

		JSplitPane right = new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(sequenceTable), tabs);
		right.setResizeWeight(0.5);
		JSplitPane main = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, dirChooser, right);
		add(toolBar, BorderLayout.NORTH);
		add(main, BorderLayout.CENTER);
		add(statusBar, BorderLayout.SOUTH);
		// Sequence commands stay disabled until loadSequence finds at least one photo.
		CommandAction.setGloballyEnabled(false);
		// With a UI scaling of 1.5 the window opens at 1800 by 1200.
		setSize(AppContext.getInstance().scale(1200), AppContext.getInstance().scale(800));
		setLocationRelativeTo(null);
	}

	/** Loads the settings, shows the window and loads the last folder again. */
	public static void main(String[] args) {
		// Settings are loaded before the window exists, so AppContext reads the loaded scaling on
		// first use.
		Settings settings = Settings.load();
		SwingUtilities.invokeLater(() -> {
			MainFrame frame = new MainFrame(settings);
			frame.setVisible(true);
			File last = new File(Settings.lastFolder());
			if (!Settings.lastFolder().isEmpty() && last.isDirectory()) {
				// Clearing lastFolder lets the tree listener's equality test pass, so selecting
				// the last folder loads it.
				Settings.lastFolder = "";
				frame.dirChooser.setSelectedFile(last);
			}
		});
	}

	void updateTitle() {
		setTitle("SolvaZo " + resources.getString("Application.version")
				+ (Settings.showBuildNumber ? " (Build " + resources.getString("Application.build") + ")" : ""));
	}

	/* ---------------------------------------------------------------- status and messages */

	/** Shows a text and a progress (max 0 hides the progress) in the status bar; any thread. */
	public static void updateStatus(String id, String text, int value, int max) {
		// Before the window exists, calls are dropped. The Swing work is queued on the event
		// thread, so any thread may call this method.
		MainFrame mainFrame = Settings.mainWindow;
		if (mainFrame == null) {
			return;
		}
		SwingUtilities.invokeLater(() -> {
			mainFrame.statusLabel.setText(text);
			// A maximum of 0 hides the bar; updateStatus(id, text, 3, 10) shows 3 of 10.
			mainFrame.progressBar.setVisible(max > 0);
			mainFrame.progressBar.setMaximum(max);
			mainFrame.progressBar.setValue(value);
		});
	}

	/** Any thread. */
	public void showMessage(String title, String message, int type) {
		Runnable show = () -> JOptionPane.showMessageDialog(this, message, title, type);
		// On the event thread the modal dialog blocks here; from other threads it is queued, and
		// the call returns at once.
		if (SwingUtilities.isEventDispatchThread()) {
			show.run();
		} else {
			SwingUtilities.invokeLater(show);
		}
	}

	/**
	 * This overload takes the message before the title, the reverse of the other overload.
	 */
	public void showMessage(String message, String title, boolean error) {
		showMessage(title, message, error ? JOptionPane.ERROR_MESSAGE : JOptionPane.INFORMATION_MESSAGE);
	}

	private void showText(String title, String text) {
		JTextArea area = new JTextArea(text, 25, 80);
		area.setEditable(false);
		JOptionPane.showMessageDialog(this, new JScrollPane(area), title, JOptionPane.PLAIN_MESSAGE);
	}

	/**
	 * Returns null when the user cancels.
	 */
	private String ask(String message, String title) {
		return JOptionPane.showInputDialog(this, message, title, JOptionPane.QUESTION_MESSAGE);
	}

	static void tabChanged(JTabbedPane tabs) {
		Settings.selectedTab = tabs.getSelectedIndex();
	}

	void showLog() {
		try {
			showText(Messages.get("MENU.SHOWLOG"), new String(Files.readAllBytes(logFile().toPath()), Charset.defaultCharset()));
		} catch (IOException e) {
			showMessage(Messages.get("ERROR"), e.getMessage(), JOptionPane.ERROR_MESSAGE);
		}
	}

	void register() {
		// Any entered key is answered with the refused message; cancelling shows nothing.
		if (ask(Messages.get("ENTER.LICENSE.KEY"), Messages.get("MENU.REGISTER")) != null) {
			showMessage(Messages.get("MENU.REGISTER"), Messages.get("LICENSE.KEY.REFUSED"), JOptionPane.ERROR_MESSAGE);
		}
	}

	/* ---------------------------------------------------------------- the sequence */

	public JTable table() {
		return sequenceTable;
	}

	/** Loads the photos of a folder with their sidecars (and EXIF data when asked). */
	public void loadSequence(File folder, boolean loadExif) {
		// A non-ASCII path only warns, and loading goes on.
		if (!Settings.dontCheckPathnames && !folder.getPath().matches("\\p{ASCII}*")) {
			showMessage(Messages.get("WARNING"), Messages.get("PATH.NOT.ASCII") + "\n" + folder.getPath(), JOptionPane.WARNING_MESSAGE);
		}
		// Recorded before listing, so reload and the file commands use this folder even if it
		// holds no photos.
		Settings.lastFolder = folder.getPath();
		PhotoList list = new PhotoList();
		// listFiles returns null when the path is not a readable folder, which leaves an empty
		// sequence.
		File[] files = folder.listFiles(ImageFileFilter.getInstance());
		if (files != null) {
			// Sorted by path, so zero-padded names keep frame order, as LRT_00009 comes before
			// LRT_00010. Unpadded names sort as text, so "10" comes before "9".
			Arrays.sort(files);
			for (File file : files) {
				Settings.loadPhoto(file, list);
			}
		}
		if (loadExif) {
			list.loadExif();
		}
		photos = list;
		// Snapshots are tied to the loaded folder, so a new store starts with each load.
		snapshots = new SnapshotStore(this);
		if (curve == null) {
			curve = new LinearCurve();
		}
		tableModel.fireTableDataChanged();
		// Both sliders run from 0 to the last photo index, and stay at 0 for an empty folder.
		frameSlider.setMaximum(Math.max(0, photos.size() - 1));
		controls.getSliderPanel().getSlider().setMaximum(Math.max(0, photos.size() - 1));
		CommandAction.setGloballyEnabled(photos.size() > 0);
		updateKeyframes();
		log.info("Loaded " + photos.size() + " photos from " + folder);
	}

	/** Reads the folder and sidecars again; with the menu-shortcut key the EXIF data too. */
	void reload(int modifiers) {
		// Holding the platform's menu-shortcut modifier also reloads the EXIF data.
		loadSequence(new File(Settings.lastFolder()), (modifiers & java.awt.Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()) != 0);
	}

	/** Writes the sidecars of the photos whose select flag is on. */
	void save() {
		PhotoList list = Settings.selectedPhotos();
		// The sidecars are written on the calling thread, and the confirmation is queued so it
		// appears after tasks already waiting.
		list.writeXmp();
		taskQueue.tasks.add(new MessageTask("MESSAGE", list.size() + " " + Messages.get("SIDECARS.SAVED")));
	}

	/** Reads the EXIF data of every photo of the list again. */
	void loadExif(PhotoList list) {
		// Sets the status text without a bar; the callers clear it afterwards.
		updateStatus("LOADINGEXIF", Messages.get("LOADING.EXIF"), 0, 0);
		for (MatchMode photo : list) {
			photo.clearExif();
		}
		list.loadExif();
	}

	void showExifColumns(boolean show) {
		// Model columns 3 up to frameOffset - 1 are the EXIF columns. They are hidden with a zero
		// width rather than removed, so model indexes stay stable.
		for (int c = 3; c < TransitionSettings.frameOffset; c++) {
			TableColumn tableColumn = sequenceTable.getColumnModel().getColumn(sequenceTable.convertColumnIndexToView(c));
			tableColumn.setMinWidth(0);
			tableColumn.setMaxWidth(show ? Integer.MAX_VALUE : 0);
			tableColumn.setPreferredWidth(show ? 80 : 0);
		}
	}

	/** Previews come from the photos' embedded previews unless the quality is to be kept. */
	void setExifQuality(boolean keep) {
		embeddedPreviews = !keep;
		sequenceTable.repaint();
	}

	/** More than one row selected: playback and the frame slider keep to the selection. */
	boolean isSelectionRestricted() {
		return sequenceTable.getSelectedRowCount() > 1;
	}

	/** Repaints the table and shows the keyframe count and the duration. */
	public void updateKeyframes() {
		int count = 0;
		for (MatchMode photo : photos) {
			// A keyframe is any rating above 0.
			count += photo.getKeyframe() > 0 ? 1 : 0;
		}
		sequenceTable.repaint();
		updateStatus("KEYFRAMES", count + " " + Messages.get("KEYFRAMES"), 0, 0);
		// The duration is the photo count divided by the playback rate: 250 photos at 25 fps show
		// 10.0 s.
		durationLabel.setText(Settings.showDuration ? String.format(" %s %.1f s (%d fps) ", Messages.get("DURATION"),
				(float) photos.size() / Settings.playbackFps, Settings.playbackFps) : "");
	}

	/* ---------------------------------------------------------------- keyframes and transitions */

	void applyKeyframe(int rating) {
		for (MatchMode photo : Settings.selectedPhotos()) {
			photo.setKeyframe(rating);
		}
		updateKeyframes();
	}

	void removeAllKeyframes() {
		for (MatchMode photo : photos) {
			photo.setKeyframe(0);
		}
		updateKeyframes();
	}

	void removeFourStarKeyframes() {
		for (MatchMode photo : photos) {
			if (photo.getKeyframe() == 4) {
				photo.setKeyframe(0);
			}
		}
		updateKeyframes();
	}

	/** The curve transitions use; null while no sequence is loaded. */
	Curve activeCurve() {
		return curve;
	}

	/**
	 * Every photo between two keyframes of the list (from the curve's start keyframe on) gets
	 * a + (b - a) * curve.value(position) in value column col, or in the active columns for -1.
	 */
	void autoTransition(PhotoList list, int col) {
		// Needs a non-null curve, which loadSequence provides. Keyframe indexes are collected in
		// order, and the pairs from the curve's start index on are filled. The keyframes
		// themselves are never changed.
		List<Integer> keyframes = new ArrayList<Integer>();
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getKeyframe() > 0) {
				keyframes.add(i);
			}
		}
		for (int k = curve.getIndex(); k + 1 < keyframes.size(); k++) {
			int a = keyframes.get(k);
			int b = keyframes.get(k + 1);
			for (int c = 0; c < MatchMode.VALUES.length; c++) {
				// col is a value index: -1 means every active column, and any other number means
				// exactly that column.
				if (col == -1 ? activeColumns[c] : col == c) {
					float from = list.get(a).getValue(c);
					float to = list.get(b).getValue(c);
					for (int p = a + 1; p < b; p++) {
						// Keyframes at rows 0 and 4 with values 0 and 1 on a linear curve give
						// 0.25, 0.5 and 0.75 for rows 1 to 3.
						list.get(p).setValue(c, from + (to - from) * curve.value((float) (p - a) / (b - a)));
					}
				}
			}
		}
		sequenceTable.repaint();
	}

	void applyCurve(PhotoList list, Curve newCurve) {
		// The new curve replaces the stored one, so later transitions use it too.
		curve = newCurve;
		autoTransition(list, -1);
	}

	/** Applies the curve t^factor. */
	void applyCurve(PhotoList list, float factor) {
		// The anonymous curve keeps index 0, so it starts from the first keyframe. With factor 2,
		// t = 0.5 gives 0.25.
		applyCurve(list, new Curve() {
			@Override
			public float value(float t) {
				return (float) Math.pow(t, factor);
			}
		});
	}

	/** Sets the process version and, when asked, a centred 16:9 crop on every photo. */
	void initialize() {
		// Every photo gets the preferred process version. A crop is added only when default crops
		// are enabled and the image size can be read; otherwise that photo just gets no crop.
		for (MatchMode photo : photos) {
			photo.setSetting("ProcessVersion", String.valueOf(Settings.preferredProcessVersion));
			if (Settings.setDefaultCrop) {
				try {
					Dimension size = FileUtil.imageSize(photo.getFile());
					float ratio = (float) size.width / size.height;
					// Normalised crop: a 4:3 photo has ratio 1.333, which gives width 1 and height
					// 0.75, so top 0.125 and bottom 0.875.
					float width = Math.min(1F, (16F / 9F) / ratio);
					float height = Math.min(1F, ratio / (16F / 9F));
					photo.setSetting("HasCrop", "True");
					photo.setSetting("CropLeft", String.valueOf((1F - width) / 2F));
					photo.setSetting("CropRight", String.valueOf((1F + width) / 2F));
					photo.setSetting("CropTop", String.valueOf((1F - height) / 2F));
					photo.setSetting("CropBottom", String.valueOf((1F + height) / 2F));
					photo.setSetting("CropAngle", "0");
				} catch (IOException e) {
					log.warn("No crop for " + photo.getFile() + ": " + e.getMessage());
				}
			}
		}
	}

	void prepareHolyGrail() {
		photos.loadExif();
	}

	/** Exposure2012 = EV(photo) - EV(first photo), EV = log2(N^2 / t) - log2(ISO / 100). */
	void holyGrailMatch(PhotoList list, int mode) {
		// Only the default mode runs, and only when the first photo has usable exposure data;
		// photos without it keep their values.
		if (mode != MatchMode.DEFAULT || list.isEmpty() || Double.isNaN(ev(list.get(0)))) {
			return;
		}
		double reference = ev(list.get(0));
		for (MatchMode photo : list) {
			if (!Double.isNaN(ev(photo))) {
				// Value column 0 gets the difference from the first photo. For example, f/8 at
				// 1/100 s is about 12.64, f/8 at 1/50 s is about 11.64, so the second photo gets
				// -1.0.
				photo.setValue(0, (float) (ev(photo) - reference));
			}
		}
		sequenceTable.repaint();
	}

	private static double ev(MatchMode photo) {
		// A missing or non-positive f-number, time or ISO gives NaN, which the callers skip.
		if (photo.getFNumber() <= 0 || photo.getExposureTime() <= 0 || photo.getIso() <= 0) {
			return Double.NaN;
		}
		double log2 = Math.log(2);
		return Math.log(photo.getFNumber() * photo.getFNumber() / photo.getExposureTime()) / log2 - Math.log(photo.getIso() / 100.0) / log2;
	}

	/* ---------------------------------------------------------------- table editing */

	void copy(int row) {
		// A row below 0 (no selection) is ignored.
		if (row < 0) {
			return;
		}
		// The clipboard is a separate MatchMode for the same file, filled from the row's sidecar.
		clipboard = new MatchMode(photos.get(row).getFile());
		clipboard.copyXmpFrom(photos.get(row));
	}

	/** Pastes the active columns' values, or the whole sidecar (the target keeps its rating). */
	void paste(int[] rows, boolean xmp) {
		if (clipboard == null) {
			return;
		}
		for (int row : rows) {
			MatchMode photo = photos.get(row);
			if (xmp) {
				photo.copyXmpFrom(clipboard);
			}
			// The !xmp test in the loop condition skips the per-column paste when the whole
			// sidecar was copied.
			for (int c = 0; !xmp && c < MatchMode.VALUES.length; c++) {
				if (activeColumns[c]) {
					photo.setValue(c, clipboard.getValue(c));
				}
			}
		}
		updateKeyframes();
	}

	void selectAllColumns() {
		Arrays.fill(activeColumns, true);
		updateHeader();
	}

	void selectOnlyThis() {
		for (int c = 0; c < activeColumns.length; c++) {
			// column is the model index chosen in the header popup. A non-value column leaves
			// every value column off.
			activeColumns[c] = c == column - TransitionSettings.frameOffset;
		}
		updateHeader();
	}

	/** Marks the active value columns in bold. */
	private void updateHeader() {
		for (int c = 0; c < activeColumns.length; c++) {
			// Value index c is model column c + frameOffset in the table.
			int model = c + TransitionSettings.frameOffset;
			String name = tableModel.getColumnName(model);
			sequenceTable.getColumnModel().getColumn(sequenceTable.convertColumnIndexToView(model))
					.setHeaderValue(activeColumns[c] ? "<html><b>" + name + "</b></html>" : name);
		}
		sequenceTable.getTableHeader().repaint();
	}

	void resetColumn(int col, boolean exceptKeyframes) {
		// col is a model index; a non-value column does nothing.
		int c = col - TransitionSettings.frameOffset;
		for (int i = 0; c >= 0 && c < MatchMode.VALUES.length && i < photos.size(); i++) {
			// With exceptKeyframes set, rows with a rating above 0 keep their value.
			if (!exceptKeyframes || photos.get(i).getKeyframe() == 0) {
				photos.get(i).setValue(c, 0F);
			}
		}
		sequenceTable.repaint();
	}

	/** Asks +x, -x, *x or /x and applies it to the selected rows' active columns. */
	void arithmeticCalc() {
		String expression = ask(Messages.get("ARITHMETIC.EXPLAIN"), Messages.get("MENU.ARITHMETICCALC"));
		if (expression == null) {
			return;
		}
		try {
			// A trial calculation checks the expression once, so a bad one changes no photo.
			calculate(0F, expression);
		} catch (NumberFormatException e) {
			showMessage(Messages.get("ERROR"), Messages.get("ARITHMETIC.INVALID") + "\n" + expression, JOptionPane.ERROR_MESSAGE);
			return;
		}
		for (MatchMode photo : Settings.selectedPhotos()) {
			for (int c = 0; c < MatchMode.VALUES.length; c++) {
				if (activeColumns[c]) {
					photo.setValue(c, calculate(photo.getValue(c), expression));
				}
			}
		}
		sequenceTable.repaint();
	}

	/** value op x for an expression "op x" (op one of + - * /); NumberFormatException otherwise. */
	static float calculate(float value, String expression) {
		String text = expression.trim();
		// The text after the operator is parsed before the operator is looked at. "*1.5" on 2
		// gives 3.0, while "", "+" and "x2" all end in NumberFormatException.
		float x = Float.parseFloat(text.isEmpty() ? "" : text.substring(1).trim());
		switch (text.charAt(0)) {
		case '+':
			return value + x;
		case '-':
			return value - x;
		case '*':
			return value * x;
		case '/':
			// Division by zero falls through to the default and is rejected like an unknown
			// operator.
			if (x != 0F) {
				return value / x;
			}
		default:
			throw new NumberFormatException(expression);
		}
	}

	/* ---------------------------------------------------------------- selections */

	private void select(Set<Integer> rows) {
		// Replaces the whole selection; every index must be a valid row.
		sequenceTable.clearSelection();
		for (int row : rows) {
			sequenceTable.addRowSelectionInterval(row, row);
		}
	}

	void selectKeyframes() {
		Set<Integer> rows = new HashSet<Integer>();
		for (int i = 0; i < photos.size(); i++) {
			if (photos.get(i).getKeyframe() > 0) {
				rows.add(i);
			}
		}
		select(rows);
	}

	void invertSelection() {
		Set<Integer> rows = new HashSet<Integer>();
		for (int i = 0; i < photos.size(); i++) {
			if (!sequenceTable.isRowSelected(i)) {
				rows.add(i);
			}
		}
		select(rows);
	}

	void selectNth() {
		String answer = ask(Messages.get("SELECT.EVERY.NTH"), Messages.get("MENU.SELECTNTH"));
		try {
			// Cancelling parses "" and only logs, leaving the selection as it was. n = 3 over 10
			// rows selects 0, 3, 6 and 9, and n of 0 or less clears the selection.
			int n = Integer.parseInt(answer == null ? "" : answer.trim());
			Set<Integer> rows = new HashSet<Integer>();
			for (int i = 0; n > 0 && i < photos.size(); i += n) {
				rows.add(i);
			}
			select(rows);
		} catch (NumberFormatException e) {
			log.debug("No number: " + answer);
		}
	}

	/** Selects the rows whose value in the column equals the lead row's. */
	void selectByCriteria() {
		int lead = sequenceTable.getSelectionModel().getLeadSelectionIndex();
		if (lead < 0 || lead >= photos.size()) {
			return;
		}
		// Compares the displayed values of the header popup's column, using the lead row as the
		// pattern.
		Object value = tableModel.getValueAt(lead, column);
		Set<Integer> rows = new HashSet<Integer>();
		for (int i = 0; i < photos.size(); i++) {
			if (value.equals(tableModel.getValueAt(i, column))) {
				rows.add(i);
			}
		}
		select(rows);
	}

	/* ---------------------------------------------------------------- metadata in the files */

	private void exifTool(PhotoList list, String... arguments) {
		// One exiftool run covers all the photos: the options come first, then every file path.
		// -overwrite_original keeps no backup copy. A failure is shown to the user.
		List<String> command = new ArrayList<String>(List.of(Settings.exifToolPath, "-overwrite_original"));
		command.addAll(Arrays.asList(arguments));
		for (MatchMode photo : list) {
			command.add(photo.getFile().getPath());
		}
		try {
			Settings.execute(command.toArray(new String[0]));
		} catch (IOException e) {
			showMessage(Messages.get("ERROR"), e.getMessage(), JOptionPane.ERROR_MESSAGE);
		}
	}

	/** Asks the f-number and writes it into the files and the photos. */
	void twistedLens(PhotoList list) {
		String answer = ask(Messages.get("ENTER.F.NUMBER"), Messages.get("MENU.TWISTEDLENS"));
		if (answer == null || list.isEmpty()) {
			return;
		}
		try {
			float fNumber = Float.parseFloat(answer.trim());
			exifTool(list, "-FNumber=" + fNumber);
			for (MatchMode photo : list) {
				photo.setFNumber(fNumber);
			}
			sequenceTable.repaint();
		} catch (NumberFormatException e) {
			showMessage(Messages.get("ERROR"), Messages.get("PLEASE.ENTER.A.NUMBER"), JOptionPane.ERROR_MESSAGE);
		}
	}

	/** Asks +HH:MM:SS or -HH:MM:SS and shifts the selected photos' dates by it. */
	void shiftDates() {
		String answer = ask(Messages.get("ENTER.DATE.SHIFT"), Messages.get("MENU.DATE.SHIFT"));
		PhotoList list = Settings.selectedPhotos();
		if (answer == null || list.isEmpty()) {
			return;
		}
		// Accepts, for example, "+01:30:00", which becomes the argument "-AllDates+=01:30:00".
		if (!answer.trim().matches("[+-]\\d{1,2}:\\d{2}:\\d{2}")) {
			showMessage(Messages.get("ERROR"), Messages.get("ENTER.DATE.SHIFT"), JOptionPane.ERROR_MESSAGE);
			return;
		}
		exifTool(list, "-AllDates" + answer.trim().charAt(0) + "=" + answer.trim().substring(1));
		// Re-reads the shifted dates, then clears the status that loadExif set.
		loadExif(list);
		updateStatus("LOADINGEXIF", "", 0, 0);
		sequenceTable.repaint();
	}

	void showXmpInfo() {
		PhotoList list = Settings.selectedPhotos();
		if (!list.isEmpty()) {
			showText(list.get(0).getXmpFile().getName(), list.get(0).getXmpText());
		}
	}

	/* ---------------------------------------------------------------- file operations */

	/** Moves (or copies) a photo and its sidecar into a folder under a new base name. */
	private static void transfer(MatchMode photo, File folder, String baseName, boolean copy) throws IOException {
		// Handles the photo and its sidecar together and skips whichever does not exist. A copy
		// replaces an existing target, while a move fails if the target exists.
		File[] files = {photo.getFile(), photo.getXmpFile()};
		String[] names = {baseName + "." + FileUtil.extension(photo.getFile().getName()), baseName + ".xmp"};
		for (int i = 0; i < files.length; i++) {
			if (files[i].exists() && copy) {
				FileUtil.copyFile(files[i], new File(folder, names[i]));
			} else if (files[i].exists()) {
				Files.move(files[i].toPath(), new File(folder, names[i]).toPath());
			}
		}
	}

	void deletePhotos() {
		PhotoList list = Settings.selectedPhotos();
		if (!list.isEmpty() && JOptionPane.showConfirmDialog(this, Messages.get("DELETE.CONFIRM") + " " + list.size(),
				Messages.get("MENU.DELETE"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
			// The deletion runs as a queued worker on the loaded folder.
			task = new SequenceCleanupWorker(this, "DELETE", new File(Settings.lastFolder()));
			taskQueue.tasks.add(task);
		}
	}

	/** Deletes the selected photos' files and sidecars from the folder. */
	static void deleteFiles(File folder) {
		// Files are matched by name inside the given folder.
		for (MatchMode photo : Settings.selectedPhotos()) {
			new File(folder, photo.getFile().getName()).delete();
			new File(folder, photo.getXmpFile().getName()).delete();
		}
	}

	void newFolderWithImages() {
		String name = ask(Messages.get("FOLDER.NAME"), Messages.get("MENU.NEW.FOLDER.WITH.IMAGES"));
		if (name == null || name.trim().isEmpty()) {
			return;
		}
		File folder = new File(Settings.lastFolder(), name.trim());
		try {
			// mkdir fails if the folder already exists, and then nothing is copied.
			if (!folder.mkdir()) {
				throw new IOException(Messages.get("COULD.NOT.CREATE.FOLDER") + "\n" + folder);
			}
			for (MatchMode photo : Settings.selectedPhotos()) {
				transfer(photo, folder, FileUtil.nameWithoutExtension(photo.getFile()), true);
			}
		} catch (IOException e) {
			showMessage(Messages.get("ERROR"), e.getMessage(), JOptionPane.ERROR_MESSAGE);
		}
		// Refreshes the tree without selecting anything, so the loaded sequence stays.
		SwingUtilities.invokeLater(new DirChooserRefresh(this, null));
	}

	/** Asks a folder and moves (or copies) the selected photos with their sidecars there. */
	void moveImages(String title, File startFolder, boolean copy) {
		JFileChooser chooser = new JFileChooser(startFolder);
		chooser.setDialogTitle(title);
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
			return;
		}
		try {
			for (MatchMode photo : Settings.selectedPhotos()) {
				transfer(photo, chooser.getSelectedFile(), FileUtil.nameWithoutExtension(photo.getFile()), copy);
			}
		} catch (IOException e) {
			showMessage(Messages.get("ERROR"), e.getMessage(), JOptionPane.ERROR_MESSAGE);
		}
		// Reloads even after an error, so the table shows what was actually moved.
		reload(0);
	}

	/** Renames every photo and its sidecar to yyyyMMdd_HHmmss (_2, _3... for the same second). */
	void renameByDate() {
		photos.loadExif();
		File folder = new File(Settings.lastFolder());
		Set<String> used = new HashSet<String>();
		try {
			for (MatchMode photo : photos) {
				String date = photo.getCaptureDate();
				// Photos without a full capture date are skipped. A date "YYYY:MM:DD HH:MM:SS"
				// becomes "YYYYMMDD_HHMMSS".
				if (date.length() < 19) {
					continue;
				}
				String name = date.substring(0, 19).replace(":", "").replace(' ', '_');
				String extension = "." + FileUtil.extension(photo.getFile().getName());
				String unique = name;
				// A photo that already has the name keeps it. Otherwise _2, _3 and so on are added
				// while the name is taken in this run or exists in the folder.
				for (int n = 2; !photo.getFile().getName().equals(unique + extension)
						&& (used.contains(unique) || new File(folder, unique + extension).exists()); n++) {
					unique = name + "_" + n;
				}
				used.add(unique);
				transfer(photo, folder, unique, false);
			}
		} catch (IOException e) {
			showMessage(Messages.get("ERROR"), e.getMessage(), JOptionPane.ERROR_MESSAGE);
		}
		reload(0);
	}

	void reveal() {
		open(new File(Settings.lastFolder()));
	}

	void openRendered(String path) {
		open(new File(path));
	}

	/** Opens a file or folder with the desktop; a failure is logged. */
	public static void open(File file) {
		try {
			// Failures, including a platform without desktop support, are only logged.
			Desktop.getDesktop().open(file);
		} catch (IOException | UnsupportedOperationException | IllegalArgumentException e) {
			log.error("Could not open " + file + ": " + e.getMessage());
		}
	}

	/* ---------------------------------------------------------------- import */

	private ImportDialog importDialog() {
		// Created once and reused, so the dialog keeps its state between uses.
		if (importDialog == null) {
			importDialog = new ImportDialog(this);
		}
		return importDialog;
	}

	void importImages() {
		importDialog().showCopyFolderTab();
		importDialog.setVisible(true);
	}

	void importVideo() {
		importDialog().showVideoTab();
		importDialog.setVisible(true);
	}

	/** Queues the import of photos into the destination folder. */
	public BackgroundTask importFiles(Vector files, String destination, boolean dng, boolean rename, boolean lossy, boolean reduce,
			int width, boolean skipJpgs) {
		// The width reaches the converter only when size reduction is on; otherwise 0 means no
		// size option.
		BackgroundTask importTask = new ImportFilesTask(this, files, destination, dng, rename, lossy, reduce ? width : 0);
		taskQueue.tasks.add(importTask);
		return importTask;
	}

	/** Queues the import of a video's frames into the destination folder. */
	public BackgroundTask importVideo(File video, String destination, boolean dng) {
		BackgroundTask importTask = new ImportVideoTask(this, video, destination, dng);
		taskQueue.tasks.add(importTask);
		return importTask;
	}

	/** The first file's capture date as yyyy-MM-dd_; empty when it has none. */
	public static String getDatePrefix(Vector files) {
		// Only the first file is read. A capture date starting "YYYY:MM:DD" gives "YYYY-MM-DD_",
		// and a shorter date gives "".
		if (files.isEmpty()) {
			return "";
		}
		PhotoList list = new PhotoList();
		Settings.loadPhoto((File) files.get(0), list);
		list.loadExif();
		String date = list.get(0).getCaptureDate();
		return date.length() < 10 ? "" : date.substring(0, 10).replace(':', '-') + "_";
	}

	/* ---------------------------------------------------------------- render */

	/** Renders the LRT_ sequence of a folder (the loaded one for null) with the render options. */
	void render(File sequence, boolean deleteSequence, boolean showDialog) {
		File folder = sequence != null ? sequence : new File(Settings.lastFolder());
		// The video goes beside the folder and is named after it: .mov for ProRes, .mp4 for any
		// other codec.
		String output = new File(folder.getParentFile(), folder.getName() + (Settings.renderCodec.equals("ProRes") ? ".mov" : ".mp4")).getPath();
		// ffmpeg's capabilities are checked afresh for each render.
		Settings.capabilities = new Capabilities(Settings.mpegPath);
		Settings.blendSupported = Settings.capabilities.isSupported();
		if (showDialog) {
			// Cancelling the dialog stops the render. Otherwise the dialog's output and delete
			// choice replace the defaults.
			if (!new RenderPanel(output, deleteSequence).ask(this)) {
				return;
			}
			output = Settings.renderOutput;
			deleteSequence = Settings.renderDeleteSequence;
		}
		// The sequence type is taken from its first frame: jpg when LRT_00001.jpg exists, tif
		// otherwise.
		String extension = new File(folder, "LRT_00001.jpg").exists() ? "jpg" : "tif";
		if (Settings.renderStabilize) {
			// Queued before the render, so stabilising runs first.
			taskQueue.tasks.add(new StabilizeTask(folder, extension));
		}
		currentTask = new VideoRenderWorker(this, "RENDER", Settings.mpegPath, Settings.renderWidth, Settings.renderHeight, folder,
				output, Settings.renderWidescreen, Settings.renderSpeed, Settings.renderSharpen, Settings.renderText,
				Settings.renderShowText, Settings.renderCodec, Settings.renderChroma, Settings.renderQuality, Settings.renderStabilize,
				Settings.renderTripod, Settings.renderBlend, Settings.renderBlendCount, Settings.renderFrameRate, extension,
				deleteSequence);
		taskQueue.tasks.add(currentTask);
	}

	/** Reads a process's output on a thread of its own, showing the frame progress. */
	static void monitorProcessOutput(InputStream stream, String name, int frames, float speed, String job) {
		Thread reader = new Thread(new ProcessOutputReader(stream, speed, job, name, frames), "ProcessOutputReader");
		// A daemon thread, so an unfinished reader does not keep the program running.
		reader.setDaemon(true);
		reader.start();
	}
}
