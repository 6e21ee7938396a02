/*
 * Checks SoundManager's playback against a proxy Player that logs each call, and the main menu's
 * sound item, which toggles the volume and stores it in the GameSettings record. Both tests change
 * shared static volume state; the first restores it in finally and the second toggles twice.
 */
package bowling;

import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.lang.reflect.Proxy;

import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import org.junit.Test;

public class SoundTest {
	// The first call makes the MMAPI player; on a machine without an audio line that fails quietly
	// and the game goes on. A player that notes its calls then stands in.
	@Test
	public void playsFromTheStartAtTheVolumeAndNotWhenOff() throws Exception {
		Phone.start();
		SoundManager sound = SoundManager.instance;
		int n = SoundManager.cheerSound;
		int volume = SoundManager.volume;
		StringBuffer log = new StringBuffer();
		try {
			sound.players[n] = null;
			SoundManager.volume = 80;
			sound.startPlayer(n);
			sound.players[n] = (Player)Proxy.newProxyInstance(Player.class.getClassLoader(),
					new Class[] { Player.class, VolumeControl.class }, (proxy, method, args) -> {
				log.append(method.getName()).append(args == null ? " " : "(" + args[0] + ") ");
				Class type = method.getReturnType();
				return method.getName().equals("getControl") ? proxy : type == long.class ? (Object)0L : type == int.class ? (Object)0 : null;
			});
			SoundManager.volume = 0;
			sound.startPlayer(n);
			// At volume 0, startPlayer must not touch the player at all.
			assertEquals("", log.toString());
			SoundManager.volume = 65;
			sound.startPlayer(n);
			assertTrue(log.toString(), log.toString().endsWith("start "));
			// At 65 the media time is rewound to 0 and the level is set to 65, with start logged
			// last.
			assertTrue(log.toString(), log.indexOf("setMediaTime(0) ") >= 0 && log.indexOf("setLevel(65) ") >= 0);
		} finally {
			sound.players[n] = null;
			SoundManager.volume = volume;
		}
	}

	@Test
	public void soundItemTogglesAndIsSaved() throws Exception {
		MainMenu menu = Phone.menu();
		int item = 0;
		while (!menu.menu.items[item].startsWith("Sound")) {
			item++;
		}
		Phone.press(Phone.DOWN, item);
		for (int i = 0; i < 2; i++) {
			// Each press switches a positive volume to 0 and 0 to 80, so a starting volume of 65
			// ends at 80 after two rounds.
			int volume = SoundManager.volume > 0 ? 0 : 80;
			Phone.press(Phone.FIRE);
			assertEquals(volume, SoundManager.volume);
			assertEquals(volume > 0 ? "Sound: On" : "Sound: Off", menu.menu.items[item]);
			assertEquals(volume, savedVolume());
		}
		// Leaves a fresh main menu for whichever test runs next.
		Phone.menu();
	}

	private static int savedVolume() throws Exception {
		DataInputStream settings = Phone.record("GameSettings");
		// The volume follows five booleans and five ints in the record, after the name that
		// Phone.record already skips.
		for (int i = 0; i < 5; i++) {
			settings.readBoolean();
		}
		for (int i = 0; i < 5; i++) {
			settings.readInt();
		}
		return settings.readInt();
	}
}
