/*
 * Turns menu and toolbar command strings into main-window operations. Every action built here is
 * kept in a static list, so setGloballyEnabled can switch all of them whose globalToggle is set at
 * once. Each actionPerformed first refreshes Settings, then copies its main window and snapshot
 * store into static fields. It then dispatches on the command string through one chain of equals
 * checks. Some commands call the main window directly. Others create a background task, store it
 * in mainWindow.task and append it to MainFrame.taskQueue.tasks to run later.
 */
package solvazo;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import app.settings.SequenceWbDialog;
import app.settings.SettingsPanel;
import curves.EasedCurve;
import curves.LinearCurve;
import solvazo.photo.MatchMode;
import solvazo.photo.PhotoList;
import keyframes.KeyframeSpacingPanel;

public final class CommandAction extends AbstractAction {

	/**
     * All created command actions, used for enabling/disabling them together.
     */
    private static Vector<CommandAction> instances = new Vector<>();

    /** The main window, saved as static. */
    private static MainFrame mainWindow;
    /**
     * Overwritten from Settings.snapshotStore on every actionPerformed call and used only by the
     * snapshot commands, so it is null until an action has fired.
     */
    private static SnapshotStore snapshots;

    /** Action command associated to this action. */
    private String command = "";
    
    /** Whether this action is affected by {@link #setGloballyEnabled(boolean)}. */
    public boolean globalToggle = true;
    
    /**
     * Registers itself in instances, which nothing here ever removes from, so every action stays
     * reachable by setGloballyEnabled for the life of the program.
     */
    public CommandAction(String caption, String newCommand) {
    	super(caption);
    	command = newCommand;
    	instances.add(this);
    }

    /**
     * Same as the caption-only constructor, but the raw Image is wrapped in an ImageIcon for the
     * action's icon.
     */
    public CommandAction(String caption, Image icon, String newCommand) {
    	super(caption, new ImageIcon(icon));
    	command = newCommand;
    	instances.add(this);
    }
		
	/**
     * This method is invoked to enable/disable all commands that take part in global toggling.
     */
	public static void setGloballyEnabled(boolean enable) {
		// Actions whose globalToggle is false are skipped and keep whatever enabled state they
		// already had.
		for(int i = 0; i < instances.size(); i++) {
			CommandAction caction = instances.get(i);
			if (caction.globalToggle) {
				caction.setEnabled(enable);
			}
		}
	}
    
    /**
     * Dispatches the action command of this action to the main window.
     *
     * @param e the <code>ActionEvent</code> to process
     */
    @Override
    public final void actionPerformed(ActionEvent e) {
    	// Runs before any dispatch so the cached mainWindow and snapshots below reflect the
    	// current Settings.
    	Settings.refresh();
    	mainWindow = Settings.mainWindow;
    	snapshots = Settings.snapshotStore;
    	
    	//
        // File commands
        //
    	if (command.equals("SAVE")) {
    		int modifiers = e.getModifiers();
    		// When the platform menu shortcut key (Ctrl or Cmd) or Shift is held, every photo is
    		// selected before save runs, not just the current selection.
    		if(((modifiers & Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()) != 0) || ((modifiers & ActionEvent.SHIFT_MASK ) != 0)) {
    	        for (int i=0; i < mainWindow.photos.size(); i++) {
    	        	mainWindow.photos.get(i).select(true);
    	        }
    		}
    		mainWindow.save();
    		
    	} else if (command.equals("IMPORT")) {
    		mainWindow.importImages();
    	} else if (command.equals("IMPORT.VIDEO")) {
    		mainWindow.importVideo();
    	} else if (command.equals("RELOAD")) {
    		mainWindow.reload(e.getModifiers());
    		
    	} else if (command.equals("RELOAD.ALL")) {
    		// Passes the menu shortcut mask as the modifiers, the same call RELOAD makes when
    		// triggered with that key held.
    		mainWindow.reload(Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
    		
    	} else if (command.equals("AUTOKF")) {
    		
    	} else if (command.equals("EVENKF")) {
    		int value;
    		// Copies each photo's keyframe before the dialog opens so the values can be written
    		// back index by index if the dialog is not confirmed.
    		int[] oldkf = new int[mainWindow.photos.size()]; 
    		for (int j=0; j < mainWindow.photos.size(); j++) {
    			oldkf[j] = mainWindow.photos.get(j).getKeyframe();
    		}

        	// showOptionDialog returns the index of the chosen option: 0 for OK and 1 for Cancel,
        	// or -1 when the dialog is closed without a choice.
        	value = JOptionPane.showOptionDialog(
        			mainWindow,
    				new KeyframeSpacingPanel(mainWindow, true),
    				Messages.get("CREATE.EVEN.SPACED.KEYFRAMES"),
    				JOptionPane.YES_NO_OPTION,
    				JOptionPane.QUESTION_MESSAGE,
    				null,
    				new String[] {Messages.get("OK"), Messages.get("CANCEL")},
    				Messages.get("CANCEL"));

        	// restore the previous keyframes unless the dialog was confirmed
        	if (value != 0) {
        		for (int j=0; j < mainWindow.photos.size(); j++) {
        			mainWindow.photos.get(j).setKeyframe(oldkf[j]);
        		}
        		// On the restore path only, the active curve's index is reset to 0 before the
        		// keyframe display is updated.
        		mainWindow.activeCurve().setIndex(0);
        		mainWindow.updateKeyframes();
        	}
        } else if (command.equals("REMOVE.ALL.KF")) {
    		mainWindow.removeAllKeyframes();
    		
    	} else if (command.equals("REMOVE.FOURSTAR.KF")) {
    		mainWindow.removeFourStarKeyframes();
    		
    	} else if (command.equals("AUTOTRANS")) {
    		if (mainWindow.activeCurve() != null) {
    			// Passes -1 as the second argument, where AUTO.TRANSITION.COL passes a computed
    			// column index.
    			mainWindow.autoTransition(Settings.mainWindow.photos, -1);
    		}

    	} else if (command.equals("INITIALIZE")) {
    		Settings.mainWindow.initialize();
    		// initialize() runs at once; the task is then stored in mainWindow.task and queued to
    		// run later.
    		mainWindow.task =  new InitializeTask(mainWindow, "INITIALIZE");
    		MainFrame.taskQueue.tasks.add(mainWindow.task);
    		
    	} else if (command.equals("DEFLICKER")) {
    		
    	} else if (command.equals("KF1")) {
    		// KF0 to KF5 each pass their digit straight to applyKeyframe.
    		mainWindow.applyKeyframe(1);
    	} else if (command.equals("KF2")) {
    		mainWindow.applyKeyframe(2);
    	} else if (command.equals("KF3")) {
    		mainWindow.applyKeyframe(3);
    	} else if (command.equals("KF4")) {
    		mainWindow.applyKeyframe(4);
    	} else if (command.equals("KF5")) {
    		mainWindow.applyKeyframe(5);
    	} else if (command.equals("KF0")) {
    		mainWindow.applyKeyframe(0);
    		
    	//
        // Edit commands
        //
    	} else if (command.equals("SETTINGS")) {
    		// Open settings dialog
    		// scale dialog size
    		int extraWidth = AppContext.getInstance().scale(300) - 300;

    		JDialog dialog = new JDialog(mainWindow, Messages.get("SETTINGS"));
    		// Height is scale(600) minus the amount by which scale(300) exceeds 300. If scale(300)
    		// returns 450, extraWidth is 150 and the height is scale(600) - 150. When scaling
    		// leaves 300 unchanged, the height is just scale(600).
    		dialog.setPreferredSize(new Dimension(AppContext.getInstance().scale(900), AppContext.getInstance().scale(600) - extraWidth));
    		dialog.setSize(new Dimension(AppContext.getInstance().scale(900), AppContext.getInstance().scale(600) - extraWidth));
    		// Both preferred and actual size are set because the dialog is shown without pack().
    		dialog.getContentPane().add(new SettingsPanel());
    		dialog.setResizable(true);
    		dialog.setLocationRelativeTo(mainWindow);
    		dialog.setVisible(true);
    	} else if (command.equals("CURVED")) {
    		if (mainWindow.activeCurve() != null) {
    			// Uses the main window's curveFactor as the curve argument, unlike LINEAR and
    			// EASED, which pass a new curve object.
    			mainWindow.applyCurve(Settings.selectedPhotos(), mainWindow.curveFactor);
    		}
    	} else if (command.equals("COPY")) {
    		// getSelectedRow returns only the first selected row (-1 when none), while the paste
    		// commands receive all selected rows.
    		mainWindow.copy(mainWindow.table().getSelectedRow());
    	
    	} else if (command.equals("PASTE")) {
    		mainWindow.paste(mainWindow.table().getSelectedRows(), false);
    	
    	} else if (command.equals("PASTEXMP")) {
    		// Differs from PASTE only in the boolean flag passed to paste.
    		mainWindow.paste(mainWindow.table().getSelectedRows(), true);
    	
    	} else if (command.equals("CLEARMD")) {
    		mainWindow.task =  new ClearMetaTask(mainWindow, "CLEARMETA");
    		MainFrame.taskQueue.tasks.add(mainWindow.task);
    	
    	} else if (command.equals("TWISTEDLENS")) {
    		Settings.refresh();
    		mainWindow.twistedLens(Settings.selectedPhotos());

    	//
    	// file operations
    	//
    	} else if (command.equals("DELETE")) {
    		mainWindow.deletePhotos();
    	
    	} else if (command.equals("NEW.FOLDER.WITH.IMAGES")) {
    		mainWindow.newFolderWithImages();

    	} else if (command.equals("MOVE.IMAGES")) {
    		// The move dialog starts at the folder Settings last recorded.
    		mainWindow.moveImages(Messages.get("MENU.MOVE.IMAGES"), new File(Settings.lastFolder()), false);
    	
    	} else if (command.equals("RENAME.DATE")) {
    		mainWindow.renameByDate();
    	
    	} else if (command.equals("XMPINFO")) {
    		mainWindow.showXmpInfo();
    	
    	//
    	// Col commands
    	//
    	} else if (command.equals("SELECTALLCOLUMNS")) {
    		mainWindow.selectAllColumns();
    		
    	} else if (command.equals("SELECTONLYTHIS")) {
    		mainWindow.selectOnlyThis();
    		
    	} else if (command.equals("RESET")) {
    		mainWindow.resetColumn(MainFrame.column, false);
    	
    	} else if (command.equals("RESETEXCEPTKF")) {
    		// RESET and RESETEXCEPTKF call resetColumn on the same static column and differ only
    		// in the boolean flag.
    		mainWindow.resetColumn(MainFrame.column, true);
    	
    	} else if (command.equals("FILLDOWN")) {
    		// The column is read from MainFrame.column when the task is created, not when it runs.
    		mainWindow.task =  new FillDownTask(mainWindow, "FILL.DOWN", MainFrame.column);
    		MainFrame.taskQueue.tasks.add(mainWindow.task);
    		
    	} else if (command.equals("ARITHMETICCALC")) {
    		mainWindow.arithmeticCalc();

    	} else if (command.equals("ABOUT")) {
    		// Builds one HTML string, because Swing renders message text that starts with <html>
    		// as HTML in the option pane.
    		String about = "<html><div>";
    		about += "<strong>SolvaZo " + mainWindow.resources.getString("Application.version");
    		about += "</strong><br><small>Build: " + mainWindow.resources.getString("Application.build") + "</small>";
    		about += "<br /><br />" + Messages.get("YOUR.TOOL.FOR.PROFESSIONAL.TIME.LAPSE.MOVIES");
    		about += "<br /><br />" + Messages.get("KEY.FRAME.AND.DEFLICKER");
    		about += "<br />" + Messages.get("EXPORT.TIME.LAPSE.MOVIES");
    		about += "<br /><br />" + Messages.get("ALL.DETAILS.ABOUT.THE.USAGE");
 
    		about += "<br /><br />";
    		// The licensing paragraph is included only when the license reports it is needed.
    		if (Settings.license.needsLicense()) {
    			about += Messages.get("IF.YOU.USE.THIS.APPLICATION.ON.A.REGULAR") + "<br />";
    			about += Messages.get("YOU.FIND.LICENSING.INFORMATION") + "<br /><br />";
    		}
    		about += Messages.get("PLEASE.ASK.ANY.QUESTIONS");
    		about += "<br /><br />";

    		// Closing credits block, set apart from the text above by a top border.
    		about += "<br /><div style=\"width:100%; display:block; padding:10px 0px; border-top: 1px solid #303030;\">";
    		about += "<div style=\"font-size:95%;\"><em>Special thanks to:</em> Alex Martin (French translation), <a href=\"http://translator-one.example/\">Marco Bianchi</a> (Italian translation), <a href=\"http://translator-two.example/\">Pablo Ruiz</a> (Spanish translation), Rui Costa (Brazilian Portuguese translation)</div>";
    		about += "</div>";
    		
    		about += "</div></html>";

    		mainWindow.showMessage(Messages.get("ABOUT.SOLVAZO"), about, JOptionPane.INFORMATION_MESSAGE);

    		//
    		// extras
    		//
    	} else if (command.equals("LINEAR")) {
    		mainWindow.applyCurve(Settings.selectedPhotos(), new LinearCurve());
    	
    	} else if (command.equals("EASED")) {
    		mainWindow.applyCurve(Settings.selectedPhotos(), new EasedCurve());
    	
    	} else if (command.equals("CREATESNAPSHOT")) {
    		snapshots.create();
    		
    	} else if (command.equals("LOADSNAPSHOT")) {
    		snapshots.load();
    		
    	} else if (command.equals("SELECTALL")) {
    		mainWindow.table().selectAll();
    		
    	} else if (command.equals("SELECTBYCRITERIA")) {
    		// From a toggle button, selection runs only when the button becomes selected and
    		// deselecting does nothing. From any other source, it always runs.
    		if (e.getSource() instanceof JToggleButton) {
    			if (((JToggleButton)e.getSource()).isSelected()) {
    				mainWindow.selectByCriteria();
    			}
    		} else {
    			mainWindow.selectByCriteria();
    		}
    		
    	} else if (command.equals("SELECT.KEYFRAMES")) {
    		mainWindow.selectKeyframes();
    		
    	} else if (command.equals("INVERTSELECTION")) {
      		mainWindow.invertSelection();
    		
    	} else if (command.equals("REGISTER")) {
    		mainWindow.register();
    	} else if (command.equals("SHOWLOG")) {
    		mainWindow.showLog();
    		
    	} else if (command.equals("SELECTNTH")) {
    		mainWindow.selectNth();
    		
    	} else if (command.equals("RECALCDEFLICKER")) {

    	//
    	// Render
    	//
    	} else if (command.equals("REFRESH.DIRCHOOSER")) {
    		// Queues the refresh on the Swing event thread instead of running it inline.
    		SwingUtilities.invokeLater(new DirChooserRefresh(mainWindow, null));
    	} else if (command.equals("RENDER")) {
    		mainWindow.render(null, false, true);
    	} else if (command.equals("HOLYGRAIL")) {
      	} else if (command.equals("HOLYGRAIL.MATCH")) {
    		// Prepares first, refreshes Settings, then matches across all photos read from
    		// Settings.mainWindow.
    		mainWindow.prepareHolyGrail();
    		Settings.refresh();
    		mainWindow.holyGrailMatch(Settings.mainWindow.photos, MatchMode.DEFAULT);
    	} else if (command.equals("CREATE.KEYFRAMES.EQUIDISTANT") ||
    			   command.equals("AUTO.TRANSITION.SPECIAL.KF") ||
    			   command.equals("INDIVIDUAL.TRANSITIONS") ||
    			   command.equals("REMOVE.DEFLICKER")) {

      	} else if (command.equals("DATE.SHIFT")) {
    		mainWindow.shiftDates();
    		
      	} else if (command.equals("DEFLICKER.ON") ||
      			   command.equals("DEFLICKER.REFINE")) {
      	} else if (command.equals("REVEAL")) {
      		mainWindow.reveal();
    	} else if (command.equals("RELOAD.EXIFDATA")) {
    		Settings.refresh();
    		PhotoList list = Settings.selectedPhotos();
    		// With zero or one photo selected, the reload falls back to the whole list. For
    		// example, a single selected row reloads every photo, while three selected rows reload
    		// just those three.
    		if (list.size() <= 1) {
    			list = mainWindow.photos;
    		}
    		for (int i = 0; i < list.size(); i++) {
    			list.loadExif();
    		}
    	
    		// After the direct loadExif calls, an ExifReloadTask is queued to run later.
    		mainWindow.task =  new ExifReloadTask(mainWindow, "LOADINGEXIF");
    		MainFrame.taskQueue.tasks.add(mainWindow.task);

    	} else if (command.equals("VISUAL.PREVIEWS")) {

    	} else if (command.equals("AUTO.TRANSITION.COL")) {
      		Settings.refresh();
    		PhotoList list = Settings.selectedPhotos();
    		// The column is shifted by TransitionSettings.frameOffset. For example, column 7 with
    		// an offset of 2 passes 5.
    		Settings.mainWindow.autoTransition(list, MainFrame.column - TransitionSettings.frameOffset);
    		
        } else if (command.equals("SEQUENCE.WB.TYPE")) {
        	// The first photo's white balance seeds the dialog. Because the dialog is modal,
        	// setVisible blocks until it is closed.
        	String oldWbType = mainWindow.photos.get(0).getWhiteBalance();
        	SequenceWbDialog wbDialog = new SequenceWbDialog(mainWindow, oldWbType);
            wbDialog.setModal(true);
            wbDialog.setLocationRelativeTo(mainWindow);
            wbDialog.setVisible(true);
        }
    }
}
