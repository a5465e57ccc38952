/*
 * Holds the program's settings as static fields plus a few instance fields and stores them as a
 * properties file in the user's home folder. Persistence works by reflection: every declared field
 * that is neither final nor transient is read and written under its own name, so a new such field
 * is stored with no other change. The class also offers shared helpers: the main window's photo
 * selection, photo loading, running an external program and locating the DNG converter.
 */
package solvazo;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Properties;

import javax.imageio.ImageIO;
import javax.swing.JTable;

import solvazo.photo.MatchMode;
import solvazo.photo.PhotoList;

/**
 * The program's settings. Every static field that is neither final nor transient, and the
 * instance fields, are kept in ~/.solvazo/settings.properties: loaded at start, saved when the
 * main window closes.
 */
public final class Settings {

	/* general */
	public static double preferredProcessVersion = 6.6;
	public static String language = "en_US";
	public static float uiScaling = 1.0F;
	public static boolean setDefaultCrop = false;
	public static boolean startCountingAtOne = true;
	public static boolean showCaptureTime = true;
	public static boolean showDuration = true;
	public static int playbackFps = 25;
	public static boolean showPreviewReminder = true;
	public static boolean renderSound = true;
	public static String logoImagePath = "";
	public static int selectedTab = 0;
	public static String lastFolder = "";
	public static String lastVideoFolder = System.getProperty("user.home");

	/* preview */
	public static int previewWidth = 960;
	public static int previewHeight = 540;
	public static int previewQuality = 80;

	/* external applications */
	public static String exifToolPath = "exiftool";
	public static String mpegPath = "ffmpeg";
	private static String dngConverterPath = "";

	/* advanced */
	public static boolean dontCheckPathnames = false;
	public static boolean opticalKeyframesDetection = false;
	public static float referenceAreaX1 = 0.0F;
	public static float referenceAreaY1 = 0.0F;
	public static float referenceAreaX2 = 1.0F;
	public static float referenceAreaY2 = 1.0F;
	public static boolean showBuildNumber = false;
	public static int previewThreads = 4;

	/* render */
	public static String renderCodec = "H264";
	public static String renderChroma = "420";
	public static int renderQuality = 3;
	public static String renderFrameRate = "25";
	public static int renderWidth = -1;
	public static int renderHeight = -1;
	public static boolean renderWidescreen = false;
	public static float renderSpeed = 1.0F;
	public static boolean renderSharpen = false;
	public static String renderText = "";
	public static boolean renderShowText = false;
	public static boolean renderStabilize = false;
	public static boolean renderTripod = false;
	public static boolean renderBlend = false;
	public static int renderBlendCount = 3;
	public static boolean renderDeleteSequence = false;
	public static boolean openWhenDone = false;
	public static String renderOutput = "";

	/* state of this run, not kept */
	public static final License license = new License();
	public static final int recommendedThreads = Runtime.getRuntime().availableProcessors();
	public static final Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
	public static final int thumbnailWidth = 450;
	public static final int thumbnailHeight = 300;
	/**
	 * transient keeps these runtime fields out of the properties file; the static finals above are
	 * skipped for being final.
	 */
	public static transient Capabilities capabilities;
	public static transient boolean blendSupported = true;
	public static transient MainFrame mainWindow;
	public static transient SnapshotStore snapshotStore;

	/* import folders */
	public String importSourceFolder = System.getProperty("user.home");
	public String importDestinationFolder = System.getProperty("user.home");

	static File file() {
		return new File(System.getProperty("user.home"), ".solvazo" + File.separator + "settings.properties");
	}

	/** Loads the stored settings into the static fields and into the returned instance. */
	static Settings load() {
		Settings settings = new Settings();
		Properties stored = new Properties();
		// A missing or unreadable file is only logged, and every field keeps its default.
		try (InputStream in = new FileInputStream(file())) {
			stored.load(in);
		} catch (IOException e) {
			MainFrame.log.info("No stored settings: " + e.getMessage());
		}
		try {
			// Static fields ignore the instance passed to set, so one loop fills both the static
			// fields and the returned instance's folders; a field with no stored entry keeps its
			// default.
			for (Field field : kept()) {
				String value = stored.getProperty(field.getName());
				Class<?> type = field.getType();
				if (value == null) {
					continue;
				} else if (type == String.class) {
					field.set(settings, value);
				} else if (type == int.class) {
					field.setInt(settings, Integer.parseInt(value));
				} else if (type == float.class) {
					field.setFloat(settings, Float.parseFloat(value));
				} else if (type == double.class) {
					field.setDouble(settings, Double.parseDouble(value));
				} else {
					// Any other type is taken as boolean; parseBoolean gives true only for "true"
					// in any case, so a garbled entry reads as false.
					field.setBoolean(settings, Boolean.parseBoolean(value));
				}
			}
		} catch (IllegalAccessException | NumberFormatException e) {
			// A number that fails to parse ends the loop, so fields not yet read keep their
			// defaults.
			MainFrame.log.error("Could not read the settings", e);
		}
		return settings;
	}

	/** Stores the static fields and this instance's. */
	void save() {
		Properties stored = new Properties();
		try {
			for (Field field : kept()) {
				// String.valueOf writes values as Java prints them, e.g. 1.0 for a float and true
				// for a boolean, which the parse calls in load read back.
				stored.setProperty(field.getName(), String.valueOf(field.get(this)));
			}
			// The .solvazo folder is created first, since FileOutputStream fails when the parent
			// folder is missing.
			file().getParentFile().mkdirs();
			try (OutputStream out = new FileOutputStream(file())) {
				stored.store(out, "SolvaZo settings");
			}
		} catch (IllegalAccessException | IOException e) {
			MainFrame.log.error("Could not store the settings", e);
		}
	}

	private static java.util.List<Field> kept() {
		java.util.List<Field> fields = new java.util.ArrayList<Field>();
		for (Field field : Settings.class.getDeclaredFields()) {
			int modifiers = field.getModifiers();
			if (!Modifier.isFinal(modifiers) && !Modifier.isTransient(modifiers)) {
				// setAccessible lets load and save reach the private dngConverterPath too.
				field.setAccessible(true);
				fields.add(field);
			}
		}
		return fields;
	}

	/** Ends an open table edit and takes the current snapshot store of the main window. */
	public static void refresh() {
		// Before the main window is set there is nothing to do.
		if (mainWindow != null) {
			JTable table = mainWindow.sequenceTable;
			// Stopping an open edit commits the typed value into the table model, so a value still
			// being edited is not lost.
			if (table.isEditing()) {
				table.getCellEditor().stopCellEditing();
			}
			snapshotStore = mainWindow.snapshots;
		}
	}

	/** The photos whose select flag is on, in sequence order. */
	public static PhotoList selectedPhotos() {
		PhotoList list = new PhotoList();
		if (mainWindow != null) {
			for (MatchMode photo : mainWindow.photos) {
				if (photo.isSelected()) {
					list.add(photo);
				}
			}
		}
		return list;
	}

	/** The loaded folder, or the one loaded last. */
	public static String lastFolder() {
		return lastFolder;
	}

	/** Reads one photo with its sidecar; adds it to the list when one is given. */
	public static MatchMode loadPhoto(File file, PhotoList list) {
		MatchMode photo = new MatchMode(file);
		// With a null list the photo is only created and returned.
		if (list != null) {
			list.add(photo);
		}
		return photo;
	}

	public static void prepareImageLoading() {
		// With the cache off, ImageIO keeps stream data in memory instead of temporary files.
		ImageIO.setUseCache(false);
	}

	public static boolean isWindows() {
		return System.getProperty("os.name").startsWith("Windows");
	}

	/** The DNG converter: the stored path, else Adobe's usual one, else the stand-in in stubs/. */
	public static String getDngConverterPath() {
		// An empty stored path falls through to the platform's usual install location; other
		// systems get the dngconverter file under a stubs folder relative to the working
		// directory.
		if (!dngConverterPath.isEmpty()) {
			return dngConverterPath;
		} else if (isWindows()) {
			return "C:\\Program Files\\Adobe\\Adobe DNG Converter\\Adobe DNG Converter.exe";
		} else if (System.getProperty("os.name").startsWith("Mac")) {
			return "/Applications/Adobe DNG Converter.app/Contents/MacOS/Adobe DNG Converter";
		}
		return new File("stubs" + File.separator + "dngconverter").getAbsolutePath();
	}

	public static void setDngConverterPath(String path) {
		dngConverterPath = path;
	}

	/** Runs a program and returns what it wrote to its standard output. */
	public static byte[] execute(String... command) throws IOException {
		// The error stream is discarded so the program cannot block on a full error pipe; the call
		// returns once the program closes its output, and its exit code is not checked.
		Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
		try (InputStream in = process.getInputStream()) {
			return in.readAllBytes();
		}
	}
}
