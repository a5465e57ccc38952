package solvazo.photo;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Locale;

import javax.imageio.ImageIO;
import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

import de.schlichtherle.license.FileUtil;
import solvazo.MainFrame;
import solvazo.Settings;

/**
 * One photo of a sequence: its image file, its XMP sidecar (kept as a DOM, so attributes this
 * program does not know survive a save), its EXIF data and its thumbnail.
 */
public final class MatchMode {
	/** The holy-grail match mode: exposure matched to the list's first photo. */
	public static final int DEFAULT = 0;
	/** The develop values of the table, crs: attributes of the sidecar. */
	public static final String[] VALUES = {"Exposure2012", "Contrast2012", "Highlights2012", "Shadows2012", "Whites2012",
			"Blacks2012", "Vibrance", "Saturation"};
	public static final String CRS = "http://ns.adobe.com/camera-raw-settings/1.0/";
	private static final String XMP = "http://ns.adobe.com/xap/1.0/";
	private static final String RDF = "http://www.w3.org/1999/02/22-rdf-syntax-ns#";

	private final File file;
	private Document xmp;
	private Element description;
	private boolean selected;
	private boolean exifLoaded;
	private String captureDate = "";
	private int iso;
	private float exposureTime;
	private float fNumber;
	private BufferedImage thumbnail;

	public MatchMode(File file) {
		this.file = file;
		readXmp();
	}

	public File getFile() {
		return file;
	}

	/** The sidecar: the image's name with the extension .xmp, beside it. */
	public File getXmpFile() {
		return new File(file.getParentFile(), FileUtil.nameWithoutExtension(file) + ".xmp");
	}

	/** Reads the sidecar again; without a readable one the photo starts with empty metadata. */
	public void readXmp() {
		description = null;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			if (getXmpFile().exists()) {
				try {
					xmp = factory.newDocumentBuilder().parse(getXmpFile());
					description = (Element) xmp.getElementsByTagNameNS(RDF, "Description").item(0);
				} catch (SAXException | IOException e) {
					MainFrame.log.error("Could not read " + getXmpFile() + ": " + e.getMessage());
				}
			}
			if (description == null) {
				xmp = factory.newDocumentBuilder().newDocument();
				Element meta = (Element) xmp.appendChild(xmp.createElementNS("adobe:ns:meta/", "x:xmpmeta"));
				declare(meta, "x", "adobe:ns:meta/");
				Element rdf = (Element) meta.appendChild(xmp.createElementNS(RDF, "rdf:RDF"));
				declare(rdf, "rdf", RDF);
				description = (Element) rdf.appendChild(xmp.createElementNS(RDF, "rdf:Description"));
				description.setAttributeNS(RDF, "rdf:about", "");
			}
		} catch (ParserConfigurationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void declare(Element element, String prefix, String namespace) {
		element.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, "xmlns:" + prefix, namespace);
	}

	public void writeXmp() throws IOException {
		write(new StreamResult(getXmpFile()));
	}

	/** The sidecar as text, as it would be written. */
	public String getXmpText() {
		StringWriter text = new StringWriter();
		try {
			write(new StreamResult(text));
		} catch (IOException e) {
			return e.getMessage();
		}
		return text.toString();
	}

	private void write(Result result) throws IOException {
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.transform(new DOMSource(xmp), result);
		} catch (Exception e) {
			throw new IOException("Could not write " + getXmpFile(), e);
		}
	}

	/** Takes the other photo's whole sidecar; this photo keeps its rating. */
	public void copyXmpFrom(MatchMode other) {
		int rating = getKeyframe();
		xmp = (Document) other.xmp.cloneNode(true);
		description = (Element) xmp.getElementsByTagNameNS(RDF, "Description").item(0);
		setKeyframe(rating);
	}

	/** Sets a crs: attribute of the sidecar. */
	public void setSetting(String name, String value) {
		declare(description, "crs", CRS);
		description.setAttributeNS(CRS, "crs:" + name, value);
	}

	public int getKeyframe() {
		return (int) number(description.getAttributeNS(XMP, "Rating"));
	}

	public void setKeyframe(int rating) {
		declare(description, "xmp", XMP);
		description.setAttributeNS(XMP, "xmp:Rating", String.valueOf(rating));
	}

	public String getWhiteBalance() {
		String whiteBalance = description.getAttributeNS(CRS, "WhiteBalance");
		return whiteBalance.isEmpty() ? "As Shot" : whiteBalance;
	}

	public void setWhiteBalance(String whiteBalance) {
		setSetting("WhiteBalance", whiteBalance);
	}

	/** The value of column col of {@link #VALUES}; 0 when the sidecar has none. */
	public float getValue(int col) {
		return number(description.getAttributeNS(CRS, VALUES[col]));
	}

	/** A number of a sidecar or of exiftool's output; 0 for anything else. */
	static float number(String text) {
		try {
			return Float.parseFloat(text);
		} catch (NumberFormatException e) {
			return 0F;
		}
	}

	/** Exposure is kept to two decimals, the other values to whole numbers. */
	public void setValue(int col, float value) {
		setSetting(VALUES[col], col == 0 ? String.format(Locale.US, "%+.2f", value)
				: (value > 0 ? "+" : "") + Math.round(value));
	}

	public boolean isSelected() {
		return selected;
	}

	public void select(boolean selected) {
		this.selected = selected;
	}

	public boolean hasExif() {
		return exifLoaded;
	}

	void setExif(String captureDate, int iso, float exposureTime, float fNumber) {
		this.captureDate = captureDate;
		this.iso = iso;
		this.exposureTime = exposureTime;
		this.fNumber = fNumber;
		exifLoaded = true;
	}

	/** Makes the next {@link PhotoList#loadExif()} read this photo's EXIF data again. */
	public void clearExif() {
		exifLoaded = false;
	}

	/** The capture date as EXIF writes it (yyyy:MM:dd HH:mm:ss); empty when unknown. */
	public String getCaptureDate() {
		return captureDate;
	}

	public int getIso() {
		return iso;
	}

	public float getExposureTime() {
		return exposureTime;
	}

	public float getFNumber() {
		return fNumber;
	}

	public void setFNumber(float fNumber) {
		this.fNumber = fNumber;
	}

	public BufferedImage getThumbnail() {
		return thumbnail;
	}

	/**
	 * Loads the picture scaled to fit width x height: the embedded preview (through exiftool) when
	 * asked or when ImageIO cannot read the file, else the file itself.
	 */
	public void loadThumbnail(int width, int height, boolean embedded) {
		BufferedImage image = embedded ? embeddedPreview() : null;
		if (image == null) {
			try {
				image = ImageIO.read(file);
			} catch (IOException e) {
				MainFrame.log.debug("ImageIO cannot read " + file + ": " + e.getMessage());
			}
		}
		if (image == null && !embedded) {
			image = embeddedPreview();
		}
		thumbnail = image == null ? null : scale(image, width, height);
	}

	private BufferedImage embeddedPreview() {
		try {
			byte[] preview = Settings.execute(Settings.exifToolPath, "-b", "-PreviewImage", file.getPath());
			return preview.length == 0 ? null : ImageIO.read(new ByteArrayInputStream(preview));
		} catch (IOException e) {
			MainFrame.log.debug("No embedded preview in " + file + ": " + e.getMessage());
			return null;
		}
	}

	/** The image scaled to fit width x height, keeping its aspect ratio. */
	public static BufferedImage scale(BufferedImage image, int width, int height) {
		float factor = Math.min((float) width / image.getWidth(), (float) height / image.getHeight());
		int w = Math.max(1, Math.round(image.getWidth() * factor));
		int h = Math.max(1, Math.round(image.getHeight() * factor));
		BufferedImage scaled = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = scaled.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(image, 0, 0, w, h, null);
		g.dispose();
		return scaled;
	}
}
