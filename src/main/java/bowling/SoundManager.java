package bowling;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Plays the game's sounds through MMAPI at the saved volume. A phone without audio plays nothing
 * and the game goes on.
 */
public class SoundManager {
	public static SoundManager instance = null;

	/** 0 to 100; 0 is off. SaveManager keeps it in the settings record. */
	public static int volume = 80;

	/** The cheer played on a strike or spare. */
	public static int cheerSound = 0;

	private static final String[] sounds = { "/bowling/content/cheer.wav" };

	Player[] players = new Player[sounds.length];

	public SoundManager() {
		instance = this;
	}

	/**
	 * Plays sound n from its start at the current volume.
	 */
	public void startPlayer(int n) {
		if (volume <= 0) {
			return;
		}
		try {
			if (players[n] == null) {
				players[n] = Manager.createPlayer(getClass().getResourceAsStream(sounds[n]), "audio/x-wav");
				players[n].realize();
			}
			players[n].stop();
			players[n].setMediaTime(0);
			VolumeControl control = (VolumeControl)players[n].getControl("VolumeControl");
			if (control != null) {
				control.setLevel(volume);
			}
			players[n].start();
		} catch (Exception e) {
			System.out.println("No sound: " + e);
		}
	}
}
