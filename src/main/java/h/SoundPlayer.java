package h;

import java.awt.Toolkit;

/** The sound played when a render is done. */
public final class SoundPlayer {
	public void play() {
		Toolkit.getDefaultToolkit().beep();
	}
}
