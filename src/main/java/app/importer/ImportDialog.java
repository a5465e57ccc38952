/*
 * Builds and drives the Swing importer dialog, which copies photos from a source folder or imports
 * video files into a chosen destination folder. The constructor lays out the widgets through
 * initComponents, then attaches the two directory choosers and restores the folders saved in the
 * main window's settings. Picking a source folder runs loadSourceFolder, which counts candidate
 * files recursively into fileCount and fileList and loads a thumbnail preview. The Import button
 * goes to performImport, which builds the destination path and hands the work to the main window,
 * keeping the returned BackgroundTask in currentTask. Static handlers keyed to the dialog chain
 * the option checkboxes so that dependent options are only enabled when their parent option is
 * set.
 */
package app.importer;

import tasks.BackgroundTask;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import encoding.EncodedText;
import solvazo.AppContext;
import solvazo.MainFrame;
import solvazo.Messages;
import solvazo.Settings;
import solvazo.photo.ImageFileFilter;
import solvazo.photo.MatchMode;
import solvazo.tools.dirChooser.swing.JDirectoryChooser;
import solvazo.tools.dirChooser.swing.plaf.windows.WindowsDirectoryChooserUI;

/**
 * Most widget fields are package-private so that the listener, task and runnable classes built
 * with a reference to this dialog can read and change them directly.
 */
public final class ImportDialog extends JDialog {
	private JButton closeButton;
	JButton importButton;
	private JButton selectVideoButton;
	JCheckBox convertToDngCheck;
	JCheckBox lossyCheck;
	JCheckBox datePrefixCheck;
	JCheckBox reduceSizeCheck;
	JCheckBox renameCheck;
	JCheckBox skipJpgsCheck;
	JCheckBox subfolderCheck;
	private JLabel licenseLabel;
	private JLabel destinationLabel;
	private JLabel sourceLabel;
	JLabel pxLabel;
	JLabel filesToImportLabel;
	private JPanel bottomPanel;
	private JPanel copyFolderPanel;
	JPanel copyFolderChooserPanel;
	private JPanel thumbnailPanel;
	private JPanel destChooserPanel;
	private JPanel optionsPanel;
	private JPanel fromVideoPanel;
	JTextField destinationField;
	JTextField pasteField;
	JTextField widthField;
	JTextField sourceField;
	JTextField subfolderNameField;
	JTabbedPane sourceTabs;

	/**
	 * The owning main window; it supplies the persisted settings and the importFiles and
	 * importVideo calls that do the actual work.
	 */
	MainFrame mainWindow;

	/**
	 * The image ThumbnailPanel paints, as far as its construction with this dialog suggests;
	 * setting it is always followed by a repaint of thumbnailPanel here.
	 */
	BufferedImage previewImage;
	BufferedImage thumbnail = null;

	/**
	 * The video chosen on the video tab, set by selectVideoFiles or onVideoPathPasted;
	 * performImport resets it to null after every run.
	 */
	File selectedFile = null;
	/**
	 * Result of the last successful recursive count; a cancelled or rejected count leaves the
	 * previous value in place.
	 */
	int fileCount = 0;

	/**
	 * Holds whichever background task was queued or started last, whether showing, counting,
	 * preview loading or importing.
	 */
	BackgroundTask currentTask = null;

	/**
	 * Both choosers are created in the public constructor, so they stay null if only the private
	 * constructor runs.
	 */
	JDirectoryChooser sourceChooser, destChooser;

	/**
	 * Replaced in the constructor by a new hidden panel, which is the one added to bottomPanel and
	 * returned by getProgressPanel.
	 */
	private JPanel progressPanel = new JPanel(new BorderLayout());
	private JProgressBar progressBar = new JProgressBar();
 	private JButton openFolderButton;

	/**
	 * Replaced with an empty vector at the start of each count; performImport reads it as the list
	 * of files to import and checks its size against the limits.
	 */
	Vector fileList = new Vector();
	private JLabel pasteLabel;
	private JPanel buttonPanel;

	/**
	 * Only builds the widgets; the choosers, progress row and license-dependent settings are left
	 * unset.
	 */
	private ImportDialog() {
		initComponents();
	}

	/**
	 * Each time the dialog is shown a new ShowImporterTask is put on the main window's shared task
	 * queue; hiding the dialog queues nothing.
	 */
	@Override
	public final void setVisible(boolean visible) {
		super.setVisible(visible);
		if(visible) {
			this.currentTask = new ShowImporterTask(this, "SHOW.IMPORTER");
			MainFrame.taskQueue.tasks.add(this.currentTask);
		}

	}

	/**
	 * Repaints at once so the thumbnail panel picks up the new image.
	 */
	public final void setPreviewImage(BufferedImage image) {
		this.previewImage = image;
		this.thumbnailPanel.repaint();
	}

	/**
	 * Index 1 is the video tab because initComponents adds the copy-folder tab first and the video
	 * tab second.
	 */
	public final void showVideoTab() {
		this.sourceTabs.setSelectedIndex(1);
	}

	public final void showCopyFolderTab() {
		this.sourceTabs.setSelectedIndex(0);
	}

	/**
	 * initComponents must run before everything else here, because the statements that follow use
	 * the checkboxes, labels and panels it creates.
	 */
	public ImportDialog(MainFrame owner) {
		super(owner);
		this.mainWindow = owner;
		this.initComponents();
		// The DNG option and the license hint follow the current license, though
		// onSourceTabChanged later sets the DNG box's enabled state from the selected tab alone.
		this.convertToDngCheck.setEnabled(Settings.license.canConvertToDng());
		this.licenseLabel.setVisible(Settings.license.needsCommercialLicense());
		// The open-folder button sits next to the progress bar in the hidden progress row; it uses
		// the main window's icon and has no border.
		this.openFolderButton = new JButton(owner.openFolderIcon);
		this.openFolderButton.setBorder(null);
		this.openFolderButton.addActionListener(new PreviewButtonListener());
		this.progressBar.setStringPainted(true);
		this.progressBar.setString("");
		// The progress bar paints a text that starts empty, in the application's small font size.
		this.progressBar.setFont(this.progressBar.getFont().deriveFont(AppContext.getInstance().getSmallFontSize()));
		// A vertical box with glue above and below keeps the progress row centred vertically
		// inside its panel, with scaled empty borders at the left, bottom and right.
		Box verticalBox = Box.createVerticalBox();
		verticalBox.setBorder(BorderFactory.createEmptyBorder(0, AppContext.getInstance().scale(5), AppContext.getInstance().scale(10), AppContext.getInstance().scale(5)));
		verticalBox.add(Box.createVerticalGlue());
		verticalBox.add(Box.createVerticalStrut(AppContext.getInstance().scale(5)));
		Box progressRow = Box.createHorizontalBox();
		progressRow.add(this.progressBar);
		progressRow.add(this.openFolderButton);
		verticalBox.add(progressRow);
		verticalBox.add(Box.createVerticalGlue());
		// The progress panel starts hidden and is added to the center of bottomPanel, whose
		// BorderLayout is set in initComponents.
		this.progressPanel = new JPanel(new BorderLayout());
		this.progressPanel.setVisible(false);
		this.progressPanel.add(verticalBox, BorderLayout.CENTER);
		this.bottomPanel.add(this.progressPanel, BorderLayout.CENTER);
		// The window takes 80% of the screen in each direction; for a 1920 by 1080 screen that is
		// 1536 by 864.
		this.setSize((int)(Settings.screenSize.width * 0.8F), (int)(Settings.screenSize.height * 0.8F));
		// scaleExcess is the extra height that scaling adds to 150 pixels; if scale(150) returned
		// 225, the minimum height would be scale(750) minus 75, so the dialog's minimum size grows
		// less than the scaled 750 would suggest.
		int scaleExcess = AppContext.getInstance().scale(150) - 150;
		this.setMinimumSize(new Dimension(AppContext.getInstance().scale(1250), AppContext.getInstance().scale(750) - scaleExcess));

		this.setLocationRelativeTo(owner);
		// Both choosers start at the folders last saved in settings; the UI resolves each saved
		// path to an existing directory, and that result is what the path fields show.
		this.sourceChooser = new JDirectoryChooser(owner.settings.importSourceFolder);
		// The cast requires the chooser's UI to be WindowsDirectoryChooserUI; any other UI
		// delegate would throw a ClassCastException here.
		File folder = ((WindowsDirectoryChooserUI)this.sourceChooser.getUI()).resolveDirectory(this.sourceChooser, new File(owner.settings.importSourceFolder));
		this.sourceField.setText(folder.getPath());
		this.destChooser = new JDirectoryChooser(owner.settings.importDestinationFolder);
		folder = ((WindowsDirectoryChooserUI)this.destChooser.getUI()).resolveDirectory(this.destChooser, new File(owner.settings.importDestinationFolder));
		this.destinationField.setText(folder.getPath());
		// The destination chooser's own context menu gets an extra item for creating a new folder.
		JPopupMenu popupMenu = ((WindowsDirectoryChooserUI)this.destChooser.getUI()).getPopupMenu();
		JMenuItem createFolderItem = new JMenuItem(Messages.get("IMPORT.CREATE.FOLDER"));
		createFolderItem.addActionListener(new CreateFolderListener(this));
		popupMenu.add(createFolderItem);
		// Property-change listeners on the two choosers carry the user's folder selections back
		// into this dialog.
		this.sourceChooser.addPropertyChangeListener(new SourceChooserListener(this));
		this.destChooser.addPropertyChangeListener(new DestChooserListener(this));
		// Replacing the GroupLayout set in initComponents with a BorderLayout lets each chooser
		// fill its whole placeholder panel.
		this.copyFolderChooserPanel.setLayout(new BorderLayout());
		this.copyFolderChooserPanel.add(this.sourceChooser, BorderLayout.CENTER);
		this.destChooserPanel.setLayout(new BorderLayout());
		this.destChooserPanel.add(this.destChooser, BorderLayout.CENTER);
	}

	/**
	 * Clears the preview, counts the importable files and shows the first image found in the
	 * folder as a thumbnail.
	 */
	public final void loadSourceFolder(File folder) {
		// The clear step is only scheduled on the event queue, so it runs after this method
		// returns, and the refresh queued at the end runs after it in turn.
		SwingUtilities.invokeLater(new ClearPreviewRunnable(this));
		this.sourceField.setText(folder.getPath());
		// Saving the path to the settings makes the folder the starting point the next time the
		// dialog is built.
		this.mainWindow.settings.importSourceFolder = folder.getPath();
		// Counting first also disables the import button until the count finishes.
		this.countImportFiles(folder);
		// Only the top level of the folder is searched for a preview, and listFiles returns
		// entries in no guaranteed order, so the first element can be any image there.
		File[] images = folder.listFiles(ImageFileFilter.getInstance());
		if(images != null && images.length > 0) {
			// Image loading is prepared in the settings before the first photo is loaded.
			Settings.prepareImageLoading();
			MatchMode photo = Settings.loadPhoto(images[0], null);
			photo.loadThumbnail(Settings.thumbnailWidth, Settings.thumbnailHeight, true);
			this.previewImage = photo.getThumbnail();
			this.thumbnailPanel.repaint();
		} else {
			// Without a matching image the preview is cleared so that no thumbnail from a
			// previously chosen folder stays on screen.
			this.previewImage = null;
			this.thumbnailPanel.repaint();
		}

		SwingUtilities.invokeLater(new RefreshPreviewRunnable(this));
		// Re-enables the import button whether or not any image was found.
		this.importButton.setEnabled(true);
	}

	/**
	 * Refreshes fileList, fileCount, the count label and the progress-bar maximum from a recursive
	 * scan of the folder.
	 */
	public final void countImportFiles(File folder) {
		this.importButton.setEnabled(false);
		// A fresh vector is needed because the candidate filter gets this dialog and can add to
		// the list; reusing the old one would mix files from an earlier folder.
		this.fileList = new Vector();
		int count = this.countFiles(folder, 0);
		// A result of -1 means the scan was interrupted or refused, so fileCount keeps its
		// previous value instead of showing -1.
		if(count >= 0) {
			this.fileCount = count;
		}

		this.filesToImportLabel.setText(Messages.get("IMPORT.FILES.TO.IMPORT") + ": " + this.fileCount);
		this.progressBar.setString("");
		MainFrame.updateStatus("CHECKING", "", 0, 0);
		// The progress bar's range matches the number of files counted, so each imported file can
		// move it by one step.
		this.progressBar.setMaximum(this.fileCount);
		this.importButton.setEnabled(true);
	}

	public final JProgressBar getProgressBar() {
		return this.progressBar;
	}

	// Recursively counts the importable files below the folder; -1 when cancelled or invalid.
	private int countFiles(File folder, int count) {
		// The count != -1 test makes a cancelled subtree stop the siblings scanned after it; a
		// path shorter than five characters, such as the three-character C:\, also yields -1.
		if(count != -1 && folder.getPath().length() >= 5 && !Thread.currentThread().isInterrupted()) {
			this.filesToImportLabel.setText(Messages.get("IMPORT.FILES.TO.IMPORT") + ": " + count);
			// The label shows the running total while the scan goes on, so large trees visibly
			// make progress.
			boolean skipJpgs = this.skipJpgsCheck.isSelected();
			// Collects the subfolders found while filtering this folder's entries.
			Vector<File> subfolders = new Vector<>();
			String[] names = folder.list();
			int entryCount = names != null ? names.length : 0;
			// The filter gets the dialog, the folder's raw entry count, the subfolder vector and
			// the skip-JPG choice; the returned array holds this folder's matching files only.
			File[] matches = folder.listFiles(new ImportCandidateFilter(this, entryCount, subfolders, skipJpgs));
			// An interrupt that arrives during listing wins over any partial result.
			if(Thread.currentThread().isInterrupted()) {
				return -1;
			} else if(matches != null) {
				count += matches.length;

				// Subfolders are handled depth-first, each call taking the count returned by the
				// previous one.
				for(int i = 0; i < subfolders.size(); ++i) {
					count = this.countFiles(subfolders.get(i), count);
				}

				return count;
			} else {
				return count;
			}
		} else {
			return -1;
		}
	}

	/**
	 * Starts a video import into the destination folder, or into a named subfolder under it when
	 * that option is set.
	 */
	final void startImport() {
		String destination = this.destinationField.getText();
		// An empty subfolder name means the video goes straight into the destination folder.
		if(this.subfolderCheck.isSelected() && !this.subfolderNameField.getText().isEmpty()) {
			destination = this.destinationField.getText() + File.separator + this.subfolderNameField.getText();
			File subfolder = new File(destination);
			// An existing folder of the same name is removed first, because mkdir fails when the
			// directory is already there.
			if(subfolder.exists()) {
				de.schlichtherle.license.FileUtil.deleteFolder(subfolder);
			}

			// mkdir creates only the last level, so this also fails when the destination itself is
			// missing; the import then stops without creating a task.
			if(!subfolder.mkdir()) {
				JOptionPane.showMessageDialog(this, Messages.get("COULD.NOT.CREATE.FOLDER") + "\n" + subfolder.getPath(), Messages.get("ERROR"), JOptionPane.ERROR_MESSAGE);
				return;
			}

			// Rescanning makes the new subfolder appear in the destination chooser.
			this.destChooser.rescanCurrentDirectory();
		}

		// The main window starts the video import and returns the task, which becomes currentTask.
		this.currentTask = this.mainWindow.importVideo(this.selectedFile, destination, this.convertToDngCheck.isSelected());
	}

	public final JPanel getProgressPanel() {
		return this.progressPanel;
	}

	public final JButton getOpenFolderButton() {
		return this.openFolderButton;
	}

	public final JDirectoryChooser getDestChooser() {
		return this.destChooser;
	}

	public final JDirectoryChooser getSourceChooser() {
		return this.sourceChooser;
	}

	public final int getFileCount() {
		return this.fileCount;
	}

	// Disables the controls while busy is true.
	public final void setControlsEnabled(boolean busy) {
		// The source tabs and both path fields are locked too, so the source cannot change while
		// an import runs.
		this.importButton.setEnabled(!busy);
		this.sourceChooser.setEnabled(!busy);
		this.destChooser.setEnabled(!busy);
		this.sourceTabs.setEnabled(!busy);
		this.sourceField.setEnabled(!busy);
		this.destinationField.setEnabled(!busy);
	}

	/**
	 * Creates every widget, wires its listener and lays the dialog out with GroupLayout; the fixed
	 * pixel sizes here are the layout's default preferred sizes.
	 */
	private void initComponents() {
		this.destinationField = new JTextField();
		this.sourceField = new JTextField();
		this.sourceLabel = new JLabel();
		this.sourceTabs = new JTabbedPane();
		this.copyFolderPanel = new JPanel();
		this.copyFolderChooserPanel = new JPanel();
		this.fromVideoPanel = new JPanel();
		this.selectVideoButton = new JButton();
		this.pasteField = new JTextField();
		this.pasteLabel = new JLabel();
		this.destinationLabel = new JLabel();
		this.destChooserPanel = new JPanel();
		this.bottomPanel = new JPanel();
		this.optionsPanel = new JPanel();
		this.convertToDngCheck = new JCheckBox();
		this.filesToImportLabel = new JLabel();
		// The thumbnail panel is a custom subclass that gets this dialog.
		this.thumbnailPanel = new ThumbnailPanel(this);
		this.renameCheck = new JCheckBox();
		this.subfolderCheck = new JCheckBox();
		this.subfolderNameField = new JTextField();
		this.reduceSizeCheck = new JCheckBox();
		this.widthField = new JTextField();
		this.pxLabel = new JLabel();
		this.lossyCheck = new JCheckBox();
		this.datePrefixCheck = new JCheckBox();
		this.licenseLabel = new JLabel();
		this.skipJpgsCheck = new JCheckBox();
		this.buttonPanel = new JPanel();
		this.closeButton = new JButton();
		this.importButton = new JButton();
		this.setTitle("SolvaZo Importer");
		this.setPreferredSize(new Dimension(1000, 456));
		this.destinationField.setEditable(false);
		this.sourceField.setEditable(false);
		this.sourceField.setOpaque(false);
		this.sourceLabel.setText(Messages.get("IMPORT.SOURCE"));
		// The tab listener updates the options and source field through onSourceTabChanged
		// whenever the user switches tabs.
		this.sourceTabs.addChangeListener(new TabChangeListener(this));
		this.copyFolderPanel.setRequestFocusEnabled(false);
		this.copyFolderChooserPanel.setPreferredSize(new Dimension(AppContext.getInstance().scale(400), AppContext.getInstance().scale(400)));
		this.copyFolderChooserPanel.setRequestFocusEnabled(false);
		GroupLayout gl_copyFolderChooserPanel = new GroupLayout(this.copyFolderChooserPanel);
		// This GroupLayout only reserves space; the constructor replaces it with a BorderLayout
		// that holds the source chooser.
		gl_copyFolderChooserPanel.setHorizontalGroup(gl_copyFolderChooserPanel.createParallelGroup(Alignment.LEADING).addGap(0, 578, Short.MAX_VALUE));
		gl_copyFolderChooserPanel.setVerticalGroup(gl_copyFolderChooserPanel.createParallelGroup(Alignment.LEADING).addGap(0, 245, Short.MAX_VALUE));
		this.copyFolderChooserPanel.setLayout(gl_copyFolderChooserPanel);
		GroupLayout copyFolderLayout = new GroupLayout(this.copyFolderPanel);
		copyFolderLayout.setHorizontalGroup(copyFolderLayout.createParallelGroup(Alignment.LEADING).addGroup(copyFolderLayout.createSequentialGroup().addContainerGap().addComponent(this.copyFolderChooserPanel, GroupLayout.DEFAULT_SIZE, 578, Short.MAX_VALUE).addContainerGap()));
		copyFolderLayout.setVerticalGroup(copyFolderLayout.createParallelGroup(Alignment.LEADING).addGroup(copyFolderLayout.createSequentialGroup().addContainerGap().addComponent(this.copyFolderChooserPanel, GroupLayout.DEFAULT_SIZE, 245, Short.MAX_VALUE).addContainerGap()));
		this.copyFolderPanel.setLayout(copyFolderLayout);
		// Tab 0 is the copy-folder source; showCopyFolderTab, onSourceTabChanged and performImport
		// all rely on this index.
		this.sourceTabs.addTab(Messages.get("COPY.FOLDER.CARD"), this.copyFolderPanel);
		this.selectVideoButton.setText(Messages.get("SELECT.VIDEO"));
		this.selectVideoButton.addActionListener(new SelectVideoListener(this));
		this.pasteField.setToolTipText("");
		this.pasteField.addKeyListener(new PasteKeyListener(this));
		this.pasteLabel.setText(Messages.get("OR.PASTE"));
		this.pasteLabel.setToolTipText("");
		GroupLayout videoLayout = new GroupLayout(this.fromVideoPanel);
		videoLayout.setHorizontalGroup(videoLayout.createParallelGroup(Alignment.LEADING).addGroup(videoLayout.createSequentialGroup().addContainerGap().addGroup(videoLayout.createParallelGroup(Alignment.LEADING).addComponent(this.pasteField).addGroup(videoLayout.createSequentialGroup().addGroup(videoLayout.createParallelGroup(Alignment.LEADING).addComponent(this.selectVideoButton).addComponent(this.pasteLabel)).addGap(0, 0, Short.MAX_VALUE))).addContainerGap()));
		videoLayout.setVerticalGroup(videoLayout.createParallelGroup(Alignment.LEADING).addGroup(videoLayout.createSequentialGroup().addGap(20, 20, 20).addComponent(this.selectVideoButton).addPreferredGap(ComponentPlacement.RELATED).addComponent(this.pasteLabel).addPreferredGap(ComponentPlacement.RELATED).addComponent(this.pasteField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addContainerGap(178, Short.MAX_VALUE)));
		this.fromVideoPanel.setLayout(videoLayout);
		// Tab 1 is the video source; performImport sends any tab other than 0 to startImport.
		this.sourceTabs.addTab(Messages.get("IMPORT.FROM.VIDEO"), this.fromVideoPanel);
		this.destinationLabel.setText(Messages.get("IMPORT.DESTINATION"));
		this.destChooserPanel.setPreferredSize(new Dimension(AppContext.getInstance().scale(400), AppContext.getInstance().scale(400)));
		GroupLayout destLayout = new GroupLayout(this.destChooserPanel);
		destLayout.setHorizontalGroup(destLayout.createParallelGroup(Alignment.LEADING).addGap(0, 603, Short.MAX_VALUE));
		destLayout.setVerticalGroup(destLayout.createParallelGroup(Alignment.LEADING).addGap(0, 0, Short.MAX_VALUE));
		this.destChooserPanel.setLayout(destLayout);
		this.bottomPanel.setPreferredSize(new Dimension(913, 20));
		this.bottomPanel.setLayout(new BorderLayout());
		this.convertToDngCheck.setText(Messages.get("IMPORT.CONVERT.TO.DNG"));
		this.convertToDngCheck.setToolTipText("");
		this.convertToDngCheck.addActionListener(new ConvertToDngListener(this));
		this.filesToImportLabel.setText(Messages.get("IMPORT.FILES.TO.IMPORT"));
		this.thumbnailPanel.setPreferredSize(new Dimension(AppContext.getInstance().scale(450), AppContext.getInstance().scale(300)));
		GroupLayout thumbnailLayout = new GroupLayout(this.thumbnailPanel);
		thumbnailLayout.setHorizontalGroup(thumbnailLayout.createParallelGroup(Alignment.LEADING).addGap(0, 10, Short.MAX_VALUE));
		thumbnailLayout.setVerticalGroup(thumbnailLayout.createParallelGroup(Alignment.LEADING).addGap(0, 10, Short.MAX_VALUE));
		this.thumbnailPanel.setLayout(thumbnailLayout);
		// Renaming is the one option that starts selected.
		this.renameCheck.setSelected(true);
		this.renameCheck.setText(Messages.get("IMPORT.RENAME.TO"));
		this.subfolderCheck.setText(Messages.get("IMPORT.CREATE.SUBFOLDER"));
		this.subfolderCheck.addActionListener(new SubfolderListener(this));
		this.reduceSizeCheck.setText(Messages.get("IMPORT.REDUCE.SIZE.WIDTH"));
		// Resizing, width, lossy and date-prefix options start disabled; the checkbox handlers
		// below enable them once their parent option is chosen.
		this.reduceSizeCheck.setEnabled(false);
		this.reduceSizeCheck.addActionListener(new ReduceSizeListener(this));
		this.widthField.setEditable(false);
		this.widthField.setHorizontalAlignment(SwingConstants.RIGHT);
		// A width of 0 is the starting value and also the value validateWidth accepts besides 640
		// and above.
		this.widthField.setText("0");
		this.widthField.setToolTipText("");
		this.widthField.setEnabled(false);
		// Leaving the width field runs the width validation through this focus listener.
		this.widthField.addFocusListener(new WidthFocusListener(this));
		this.pxLabel.setText("px");
		this.pxLabel.setEnabled(false);
		this.lossyCheck.setText(Messages.get("IMPORT.LOSSY"));
		this.lossyCheck.setEnabled(false);
		this.lossyCheck.addActionListener(new LossyListener(this));
		this.datePrefixCheck.setText(Messages.get("FOLDER.PREFIX.DATE"));
		this.datePrefixCheck.setEnabled(false);
		// The license hint keeps the label font's style and adds italic to it.
		this.licenseLabel.setFont(this.licenseLabel.getFont().deriveFont(this.licenseLabel.getFont().getStyle() | Font.ITALIC));
		this.licenseLabel.setText(Messages.get("COMMERCIAL.LICENSE.REQUIRED"));
		this.skipJpgsCheck.setText(Messages.get("SKIP.JPGS"));
		// The skip-JPG box uses an item listener, so a change can start a new count of the files.
		this.skipJpgsCheck.addItemListener(new SkipJpgsListener(this));
		GroupLayout optionsLayout = new GroupLayout(this.optionsPanel);
		optionsLayout.setHorizontalGroup(optionsLayout.createParallelGroup(Alignment.LEADING).addGroup(Alignment.TRAILING, optionsLayout.createSequentialGroup().addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addGroup(optionsLayout.createParallelGroup(Alignment.LEADING).addComponent(this.skipJpgsCheck).addComponent(this.renameCheck).addGroup(optionsLayout.createSequentialGroup().addComponent(this.subfolderCheck).addPreferredGap(ComponentPlacement.RELATED).addComponent(this.subfolderNameField, GroupLayout.PREFERRED_SIZE, 191, GroupLayout.PREFERRED_SIZE)).addComponent(this.filesToImportLabel).addComponent(this.thumbnailPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addGroup(optionsLayout.createSequentialGroup().addGap(21, 21, 21).addGroup(optionsLayout.createParallelGroup(Alignment.LEADING).addComponent(this.datePrefixCheck).addComponent(this.lossyCheck))).addGroup(optionsLayout.createSequentialGroup().addComponent(this.convertToDngCheck).addGap(18, 18, 18).addGroup(optionsLayout.createParallelGroup(Alignment.LEADING).addGroup(optionsLayout.createSequentialGroup().addComponent(this.reduceSizeCheck).addPreferredGap(ComponentPlacement.RELATED).addComponent(this.widthField, GroupLayout.PREFERRED_SIZE, 64, GroupLayout.PREFERRED_SIZE).addPreferredGap(ComponentPlacement.RELATED).addComponent(this.pxLabel)).addComponent(this.licenseLabel))))));
		optionsLayout.setVerticalGroup(optionsLayout.createParallelGroup(Alignment.LEADING).addGroup(optionsLayout.createSequentialGroup().addComponent(this.thumbnailPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addGap(18, 18, 18).addComponent(this.filesToImportLabel).addPreferredGap(ComponentPlacement.UNRELATED).addGroup(optionsLayout.createParallelGroup(Alignment.BASELINE).addComponent(this.subfolderCheck).addComponent(this.subfolderNameField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(ComponentPlacement.RELATED).addComponent(this.datePrefixCheck).addPreferredGap(ComponentPlacement.UNRELATED).addComponent(this.skipJpgsCheck).addPreferredGap(ComponentPlacement.UNRELATED).addComponent(this.renameCheck).addPreferredGap(ComponentPlacement.UNRELATED).addGroup(optionsLayout.createParallelGroup(Alignment.BASELINE).addComponent(this.convertToDngCheck).addComponent(this.licenseLabel)).addPreferredGap(ComponentPlacement.RELATED).addGroup(optionsLayout.createParallelGroup(Alignment.BASELINE).addComponent(this.lossyCheck).addComponent(this.reduceSizeCheck).addComponent(this.widthField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(this.pxLabel)).addGap(0, 0, Short.MAX_VALUE)));
		this.optionsPanel.setLayout(optionsLayout);
		this.closeButton.setText(Messages.get("CLOSE"));
		this.closeButton.addActionListener(new CloseListener(this));
		this.importButton.setText(Messages.get("IMPORT"));
		this.importButton.addActionListener(new ImportListener(this));
		GroupLayout buttonLayout = new GroupLayout(this.buttonPanel);
		buttonLayout.setHorizontalGroup(buttonLayout.createParallelGroup(Alignment.LEADING).addGroup(buttonLayout.createSequentialGroup().addContainerGap().addComponent(this.importButton).addPreferredGap(ComponentPlacement.RELATED).addComponent(this.closeButton).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
		// Linking the horizontal size gives Import and Close the same width.
		buttonLayout.linkSize(SwingConstants.HORIZONTAL, new Component[]{this.closeButton, this.importButton});
		buttonLayout.setVerticalGroup(buttonLayout.createParallelGroup(Alignment.LEADING).addGroup(buttonLayout.createSequentialGroup().addContainerGap().addGroup(buttonLayout.createParallelGroup(Alignment.BASELINE).addComponent(this.importButton).addComponent(this.closeButton)).addContainerGap()));
		this.buttonPanel.setLayout(buttonLayout);
		GroupLayout contentLayout = new GroupLayout(this.getContentPane());
		contentLayout.setHorizontalGroup(contentLayout.createParallelGroup(Alignment.LEADING).addGroup(contentLayout.createSequentialGroup().addContainerGap().addGroup(contentLayout.createParallelGroup(Alignment.LEADING).addGroup(contentLayout.createSequentialGroup().addComponent(this.sourceLabel).addPreferredGap(ComponentPlacement.UNRELATED).addComponent(this.sourceField, GroupLayout.PREFERRED_SIZE, 323, GroupLayout.PREFERRED_SIZE)).addGroup(contentLayout.createSequentialGroup().addComponent(this.sourceTabs).addGap(18, 18, 18).addComponent(this.optionsPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))).addGap(18, 18, 18).addGroup(contentLayout.createParallelGroup(Alignment.LEADING).addGroup(contentLayout.createSequentialGroup().addComponent(this.destinationLabel).addPreferredGap(ComponentPlacement.RELATED).addComponent(this.destinationField, GroupLayout.PREFERRED_SIZE, 332, GroupLayout.PREFERRED_SIZE)).addComponent(this.destChooserPanel, GroupLayout.DEFAULT_SIZE, 603, Short.MAX_VALUE))).addGroup(contentLayout.createSequentialGroup().addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(this.buttonPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addContainerGap()).addGroup(contentLayout.createSequentialGroup().addGap(10, 10, 10).addComponent(this.bottomPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addGap(10, 10, 10)));
		contentLayout.setVerticalGroup(contentLayout.createParallelGroup(Alignment.LEADING).addGroup(contentLayout.createSequentialGroup().addGap(22, 22, 22).addGroup(contentLayout.createParallelGroup(Alignment.BASELINE).addComponent(this.sourceField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(this.sourceLabel).addComponent(this.destinationField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(this.destinationLabel)).addGap(18, 18, 18).addGroup(contentLayout.createParallelGroup(Alignment.LEADING).addComponent(this.sourceTabs).addComponent(this.optionsPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(this.destChooserPanel, GroupLayout.DEFAULT_SIZE, 295, Short.MAX_VALUE)).addGap(18, 18, 18).addComponent(this.bottomPanel, GroupLayout.PREFERRED_SIZE, 33, GroupLayout.PREFERRED_SIZE).addGap(11, 11, 11).addComponent(this.buttonPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addGap(0, 0, 0)));
		this.getContentPane().setLayout(contentLayout);
		// pack sizes the dialog from the preferred sizes; the public constructor then sets the
		// final size.
		this.pack();
	}

	/**
	 * Shows the chosen destination and saves it in the settings as the default for the next
	 * session.
	 */
	static void setDestinationFolder(ImportDialog dialog, File folder) {
		dialog.destinationField.setText(folder.getPath());
		dialog.mainWindow.settings.importDestinationFolder = folder.getPath();
	}

	/**
	 * Options that apply only to copying a folder are enabled on tab 0 and disabled on the video
	 * tab.
	 */
	static void onSourceTabChanged(ImportDialog dialog) {
		int selectedIndex = dialog.sourceTabs.getSelectedIndex();
		dialog.skipJpgsCheck.setEnabled(selectedIndex == 0);
		dialog.renameCheck.setEnabled(selectedIndex == 0);
		dialog.convertToDngCheck.setEnabled(selectedIndex == 0);
		// On the video tab the count label becomes a single space instead of showing a file count.
		dialog.filesToImportLabel.setText(selectedIndex == 0 ? Messages.get("IMPORT.FILES.TO.IMPORT") + ": " + dialog.fileCount : " ");
		dialog.subfolderNameField.setText("");
		// The source field is only updated once the source chooser has a selection; on the video
		// tab it shows the chosen video, or is blanked when there is none.
		if(dialog.sourceField != null && dialog.sourceChooser != null && dialog.sourceChooser.getSelectedFile() != null) {
			if(selectedIndex == 0) {
				dialog.sourceField.setText(dialog.sourceChooser.getSelectedFile().getPath());
				return;
			}
			if(dialog.selectedFile != null) {
				dialog.sourceField.setText(dialog.selectedFile.getPath());
				return;
			}
			dialog.sourceField.setText("");
		}
	}

	/**
	 * Lets the user choose one or more videos; a single video only fills in the fields, while
	 * several are imported one after another at once.
	 */
	static void selectVideoFiles(ImportDialog dialog) {
		JFileChooser chooser = new JFileChooser(Settings.lastVideoFolder);
		// The file dialog opens in the last video location kept in the settings.
		chooser.setMultiSelectionEnabled(true);
		// More than one file needs confirmation; option 0 is Yes, and No is the default button, so
		// closing the question counts as a refusal.
		if(chooser.showOpenDialog(dialog) == JFileChooser.APPROVE_OPTION && (chooser.getSelectedFiles().length <= 1
				|| JOptionPane.showOptionDialog(dialog,
				"<html>" + Messages.get("SELECTING.MULTIPLE.FILES") + "<br><br>"
				+ chooser.getSelectedFiles().length + " "
				+ Messages.get("VIDEO.FILES.WILL.BE.IMPORTED") + "<br><br><strong>"
				+ dialog.destinationField.getText() + "</strong><br><br><em>" + Messages.get("ARE.YOU.SURE")
				+ "</em></html>", Messages.get("MENU.IMPORT"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null,
				new String[]{Messages.get("YES"), Messages.get("NO")}, Messages.get("NO")) == 0)) {
			// Each pass points selectedFile at one video and names the subfolder after it, so
			// startImport sends each video to its own folder.
			for(int i = 0; i < chooser.getSelectedFiles().length; i++) {
				dialog.selectedFile = chooser.getSelectedFiles()[i];
				Settings.lastVideoFolder = dialog.selectedFile.getPath();
				if(dialog.selectedFile != null) {
					dialog.pasteField.setText(dialog.selectedFile.getPath());
					dialog.sourceField.setText(dialog.selectedFile.getPath());
				} else {
					dialog.sourceField.setText("");
				}
				dialog.subfolderCheck.setSelected(true);
				// The subfolder is the video's name without its extension, so clip.mp4 is imported
				// into a folder named clip.
				dialog.subfolderNameField.setText(de.schlichtherle.license.FileUtil.nameWithoutExtension(dialog.selectedFile));
				// With several videos each one is imported right away.
				if(chooser.getSelectedFiles().length > 1) {
					dialog.startImport();
				}
			}
			// After a batch the fields are cleared, because every video has already been handed to
			// startImport.
			if(chooser.getSelectedFiles().length > 1) {
				dialog.subfolderCheck.setSelected(false);
				dialog.subfolderNameField.setText("");
				dialog.pasteField.setText("");
				dialog.sourceField.setText("");
				dialog.selectedFile = null;
			}
		}
	}

	/**
	 * Takes a path typed or pasted into the field and makes it the selected video, naming the
	 * subfolder after it.
	 */
	static void onVideoPathPasted(ImportDialog dialog) {
		String path = dialog.pasteField.getText();
		// One leading and one trailing quote are removed, so a copied path written as "clip.mp4"
		// in quotes becomes clip.mp4 and the field is rewritten without them.
		if(path.startsWith("\"")) {
			path = path.substring(1, path.length());
			dialog.pasteField.setText(path);
		}
		if(path.endsWith("\"")) {
			path = path.substring(0, path.length() - 1);
			dialog.pasteField.setText(path);
		}
		dialog.selectedFile = new File(path);
		dialog.sourceField.setText(dialog.selectedFile.getPath());
		// A bare file name has no parent, so in that case the remembered video folder stays as it
		// was.
		if(dialog.selectedFile.getParent() != null) {
			Settings.lastVideoFolder = dialog.selectedFile.getParentFile().getPath();
		}
		dialog.subfolderCheck.setSelected(true);
		dialog.subfolderNameField.setText(de.schlichtherle.license.FileUtil.nameWithoutExtension(dialog.selectedFile));
	}

	/**
	 * Lossy compression needs DNG conversion, and resizing needs both DNG and lossy.
	 */
	static void onConvertToDngChanged(ImportDialog dialog) {
		dialog.lossyCheck.setEnabled(dialog.convertToDngCheck.isSelected());
		dialog.reduceSizeCheck.setEnabled(dialog.convertToDngCheck.isSelected() && dialog.lossyCheck.isSelected());
		dialog.widthField.setEnabled(dialog.convertToDngCheck.isSelected() && dialog.lossyCheck.isSelected());
		// Turning DNG off also clears the options that depend on it, so none of them stays
		// selected while disabled.
		if(!dialog.convertToDngCheck.isSelected()) {
			dialog.lossyCheck.setSelected(false);
			dialog.reduceSizeCheck.setSelected(false);
			dialog.pxLabel.setEnabled(false);
		}
	}

	/**
	 * The date prefix only applies to a subfolder name, so it is enabled only while the subfolder
	 * option is set.
	 */
	static void onSubfolderChanged(ImportDialog dialog) {
		dialog.datePrefixCheck.setEnabled(dialog.subfolderCheck.isSelected());
		if(!dialog.subfolderCheck.isSelected()) {
			dialog.subfolderNameField.setText("");
		}
	}

	/**
	 * The width can be edited only while resizing is selected.
	 */
	static void onReduceSizeChanged(ImportDialog dialog) {
		dialog.widthField.setEnabled(dialog.reduceSizeCheck.isSelected());
		dialog.widthField.setEditable(dialog.reduceSizeCheck.isSelected());
	}

	/**
	 * Checks the width field: text that is not a number becomes 1920, and 1 to 639 or any negative
	 * number brings up an error and is also reset to 1920.
	 */
	static void validateWidth(ImportDialog dialog) {
		// The default of 1920 stays in place when parsing fails, so the range check below passes
		// and no error message is shown.
		int width = 1920;
		try {
			width = Integer.parseInt(dialog.widthField.getText());
		} catch(NumberFormatException e) {
			dialog.widthField.setText("1920");
		}
		// Zero is accepted: "0" passes, "500" triggers the error, "abc" is silently replaced by
		// 1920.
		if(width < 640 && width != 0) {
			JOptionPane.showMessageDialog(dialog, Messages.get("MINIMUM.WIDTH.IS.640"), Messages.get("ERROR"), JOptionPane.ERROR_MESSAGE);
			dialog.widthField.setText("1920");
		}
	}

	/**
	 * Resizing depends on lossy output, so unchecking lossy also clears resizing.
	 */
	static void onLossyChanged(ImportDialog dialog) {
		dialog.pxLabel.setEnabled(dialog.lossyCheck.isSelected());
		dialog.reduceSizeCheck.setEnabled(dialog.lossyCheck.isSelected());
		if(!dialog.lossyCheck.isSelected()) {
			dialog.reduceSizeCheck.setSelected(false);
		}
		// The width field is always locked here; it opens again only when the resize box is
		// ticked, through onReduceSizeChanged.
		dialog.widthField.setEditable(false);
		dialog.widthField.setEnabled(false);
	}

	/**
	 * The count runs as a CountImagesTask on the main window's shared queue rather than on the
	 * event thread.
	 */
	static void countImages(ImportDialog dialog) {
		dialog.currentTask = new CountImagesTask(dialog, "COUNT.IMAGES");
		MainFrame.taskQueue.tasks.add(dialog.currentTask);
	}

	/**
	 * Only hides the dialog; the hidden dialog keeps its state and fields.
	 */
	static void close(ImportDialog dialog) {
		dialog.setVisible(false);
	}

	/**
	 * Runs the import for the selected tab, asking for confirmation where needed, then always
	 * resets the subfolder, paste and video fields.
	 */
	static void performImport(ImportDialog dialog) {
		// A failed subfolder creation breaks out of this labelled block, so the field reset after
		// it still runs.
		importBlock: {
			// On tab 0 the files gathered by the last count are imported; on the video tab the
			// work goes to startImport.
			if(dialog.sourceTabs.getSelectedIndex() == 0) {
				new File(dialog.sourceField.getText());
				Vector files;
				// The file limit and its message key are stored encoded.
				if((files = dialog.fileList).size()
						> Integer.parseInt(new EncodedText(new long[]{-6567892116040843544L, 3433539276790523832L})
						.toString()) && !Settings.license.isUnlimited()) {
					// Over that limit, and without an unlimited license, only a message is shown
					// and nothing is imported.
					dialog.mainWindow.showMessage(Messages.get(new EncodedText(new long[]{-477231485640283676L,
							8647759599978503252L, -1009921808357587113L, -4133397407621956035L}).toString()),
							null, false);
				} else if(files.size() <= 4000 || JOptionPane.showOptionDialog(dialog,
						"<html>" + Messages.get("YOU.ARE.GOING.TO.IMPORT.A.LARGE.NUMBER.OF.FILES") + ": "
						+ files.size() + "<br><br><em>"
						+ Messages.get("ARE.YOU.REALLY.SURE") + "</em></html>",
						Messages.get("MENU.IMPORT"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null,
						new String[]{Messages.get("YES"), Messages.get("NO")}, Messages.get("NO")) == 0) {
					// With no counted files a preview-loading task is queued, and the import still
					// goes ahead with whatever fileList holds.
					if(dialog.fileCount == 0) {
						dialog.currentTask = new LoadPreviewTask(dialog, "LOAD.PREVIEW");
						MainFrame.taskQueue.tasks.add(dialog.currentTask);
					}
					// The destination is the chosen folder, or a subfolder under it named from the
					// text field.
					String destination = dialog.destinationField.getText();
					if(dialog.subfolderCheck.isSelected() && !dialog.subfolderNameField.getText().isEmpty()) {
						String datePrefix = "";
						// With the date prefix on, the main window derives a prefix from the files
						// to import and puts it in front of the subfolder name.
						if(dialog.datePrefixCheck.isSelected()) {
							datePrefix = MainFrame.getDatePrefix(files);
						}
						destination = dialog.destinationField.getText() + File.separator + datePrefix + dialog.subfolderNameField.getText();
						File subfolder = new File(destination);
						// As in startImport, an existing folder with the final name is deleted so
						// that mkdir can create it afresh.
						if(subfolder.exists()) {
							de.schlichtherle.license.FileUtil.deleteFolder(subfolder);
						}
						// If the folder cannot be created, an error is shown and the import is
						// abandoned.
						if(!subfolder.mkdir()) {
							JOptionPane.showMessageDialog(dialog,
									Messages.get("COULD.NOT.CREATE.FOLDER") + "\n" + subfolder.getPath(),
									Messages.get("ERROR"), JOptionPane.ERROR_MESSAGE);
							break importBlock;
						}
						// The new subfolder appears in the destination chooser after the rescan.
						dialog.destChooser.rescanCurrentDirectory();
					}
					// A width that does not parse is sent as 0, and the field is reset to 0 to
					// match.
					int width = 0;
					try {
						width = Integer.parseInt(dialog.widthField.getText());
					} catch(NumberFormatException e) {
						dialog.widthField.setText("0");
					}
					// Resizing needs one more confirmation; choosing No skips the import but still
					// clears the fields below.
					if(!dialog.reduceSizeCheck.isSelected() || JOptionPane.showOptionDialog(dialog,
							"<html>" + Messages.get("BY.REDUCING.THE.SIZE")
							+ "<br><br><em>" + Messages.get("REALLY.WANT.TO.RESIZE")
							+ "</em></html>", Messages.get("RESIZE.IMAGES"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null,
							new String[]{Messages.get("YES"), Messages.get("NO")}, Messages.get("NO"))
							== 0) {
						MainFrame.log.debug("importing to: " + destination);
						// The main window starts the import with every option taken from the
						// checkboxes, and the task it returns becomes currentTask.
						dialog.currentTask = dialog.mainWindow.importFiles(files, destination, dialog.convertToDngCheck.isSelected(),
								dialog.renameCheck.isSelected(), dialog.lossyCheck.isSelected(), dialog.reduceSizeCheck.isSelected(), width,
								dialog.skipJpgsCheck.isSelected());
					}
				}
			} else {
				// On the video tab the single selected video is imported through startImport.
				dialog.startImport();
			}
		}
		// These resets run after every path, including a refused confirmation or a failed folder
		// creation, so the next import starts without a subfolder name or video.
		dialog.subfolderCheck.setSelected(false);
		dialog.subfolderNameField.setText("");
		dialog.pasteField.setText("");
		dialog.selectedFile = null;
	}
}
