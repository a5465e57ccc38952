package solvazo;

import java.io.IOException;

/**
 * What the ffmpeg at a path can do: frame blending (its filter list holds blend) and hardware
 * acceleration (its hwaccel list is not empty).
 */
public final class Capabilities {
	private boolean supported;
	private boolean accelerated;

	public Capabilities(String ffmpegPath) {
		try {
			supported = new String(Settings.execute(ffmpegPath, "-hide_banner", "-filters")).matches("(?s).*\\sblend\\s.*");
			// the first line is the list's heading
			accelerated = new String(Settings.execute(ffmpegPath, "-hide_banner", "-hwaccels")).trim().split("\\R").length > 1;
		} catch (IOException e) {
			MainFrame.log.warn("Could not ask " + ffmpegPath + " for its capabilities: " + e.getMessage());
		}
	}

	public boolean isSupported() {
		return supported;
	}

	public boolean isAccelerated() {
		return accelerated;
	}
}
