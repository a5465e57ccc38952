package solvazo;

import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import de.schlichtherle.license.FileUtil;
import tasks.BackgroundTask;

/** Starts the main window once, makes photo folders and drives the window's menus and dialogs. */
public final class TestSupport {
	public static final File HOME = new File(System.getProperty("user.home"));

	private TestSupport() {
	}

	/** The main window, started as the program starts it. */
	public static synchronized MainFrame window() throws Exception {
		if (Settings.mainWindow == null) {
			MainFrame.main(new String[0]);
			for (int i = 0; i < 200 && (Settings.mainWindow == null || !Settings.mainWindow.isShowing()); i++) {
				Thread.sleep(50);
			}
		}
		idle();
		return Settings.mainWindow;
	}

	/** A new folder of n JPEGs (64 x 48, each a shade lighter), named img_01.jpg... */
	public static File photos(String name, int n) throws Exception {
		File folder = new File(HOME, name);
		FileUtil.deleteFolder(folder);
		folder.mkdirs();
		for (int i = 0; i < n; i++) {
			BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
			java.awt.Graphics g = image.getGraphics();
			g.setColor(new java.awt.Color(40 * i % 256, 80, 120));
			g.fillRect(0, 0, 64, 48);
			ImageIO.write(image, "jpg", new File(folder, String.format("img_%02d.jpg", i + 1)));
		}
		return folder;
	}

	/** The names in a folder, sorted. */
	public static String[] names(File folder) {
		String[] names = folder.list();
		java.util.Arrays.sort(names);
		return names;
	}

	/** Runs exiftool with these arguments on the files of a folder. */
	public static void exif(File folder, String... arguments) throws Exception {
		List<String> command = new java.util.ArrayList<String>(List.of("exiftool", "-q", "-overwrite_original"));
		command.addAll(List.of(arguments));
		command.add(folder.getPath());
		new ProcessBuilder(command).inheritIO().start().waitFor();
	}

	/** Loads a folder into the window. */
	public static MainFrame load(File folder) throws Exception {
		MainFrame window = window();
		edt(() -> window.loadSequence(folder, false));
		idle();
		return window;
	}

	/** Runs on the event thread and waits. */
	public static void edt(Runnable runnable) throws Exception {
		SwingUtilities.invokeAndWait(runnable);
	}

	public static <T> T edt(Callable<T> callable) throws Exception {
		AtomicReference<T> result = new AtomicReference<T>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.set(callable.call());
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		return result.get();
	}

	/** Waits until the task queue and the event thread have nothing left to do. */
	public static void idle() throws Exception {
		for (int i = 0; i < 2; i++) {
			edt(() -> { });
			BackgroundTask marker = new BackgroundTask("MARKER", false) {
				@Override
				protected Object doInBackground() {
					return "done.";
				}
			};
			MainFrame.taskQueue.tasks.add(marker);
			marker.get();
			// a SwingWorker's done() reaches the event thread through a timer of its own
			Thread.sleep(100);
			edt(() -> { });
		}
	}

	/** Clicks the menu item of a command, without waiting (a dialog it opens may wait for us). */
	public static void command(String command) throws Exception {
		String text = Messages.get("MENU." + command);
		MainFrame window = window();
		AbstractButton item = edt(() -> {
			for (int m = 0; m < window.getJMenuBar().getMenuCount(); m++) {
				JMenu menu = window.getJMenuBar().getMenu(m);
				for (int i = 0; i < menu.getItemCount(); i++) {
					if (menu.getItem(i) != null && text.equals(menu.getItem(i).getText())) {
						return menu.getItem(i);
					}
				}
			}
			return null;
		});
		SwingUtilities.invokeLater(item::doClick);
	}

	/** Runs a command that opens no dialog, and waits for what it queued. */
	public static void run(String command) throws Exception {
		command(command);
		idle();
	}

	/** The newest showing window of a type (modal, when asked); waits up to 20 s for one. */
	public static <T extends Window> T showing(Class<T> type, boolean modal) throws Exception {
		for (int i = 0; i < 400; i++) {
			Window[] windows = Window.getWindows();
			for (int w = windows.length - 1; w >= 0; w--) {
				if (type.isInstance(windows[w]) && windows[w].isShowing() && (!modal || ((JDialog) windows[w]).isModal())) {
					return type.cast(windows[w]);
				}
			}
			Thread.sleep(50);
		}
		fail("no " + type.getSimpleName() + " showed");
		return null;
	}

	/** The showing modal dialog. */
	public static JDialog dialog() throws Exception {
		return showing(JDialog.class, true);
	}

	/** As {@link #press}, then waits for what the answer queued. */
	public static void answer(String text, String button) throws Exception {
		press(text, button);
		idle();
	}

	/** Types text (when given) into the showing dialog's first text field and presses a button. */
	public static void press(String text, String button) throws Exception {
		JDialog dialog = dialog();
		edt(() -> {
			if (text != null) {
				find(dialog, JTextField.class, null).setText(text);
			}
			find(dialog, AbstractButton.class, button).doClick();
		});
		for (int i = 0; i < 100 && dialog.isShowing(); i++) {
			Thread.sleep(50);
		}
	}

	/** The first showing component of a type below a container (with the given text, for buttons). */
	public static <T extends Component> T find(Container container, Class<T> type, String text) {
		for (Component child : container.getComponents()) {
			if (!child.isShowing()) {
				continue;
			} else if (type.isInstance(child) && (text == null || text.equals(((AbstractButton) child).getText()))) {
				return type.cast(child);
			}
			T found = child instanceof Container ? find((Container) child, type, text) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
