package bowling;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the game in MicroEmulator's headless device, with in-memory record stores, and presses
 * its keys the way the phone does. The test classes share one running MIDlet; one that ends it
 * is started again by the next start().
 */
class Phone {
	static final String[] ARGS = { "--appclassloader", "system", "--propertiesjad", "target/bowling.jad", "bowling.tBowlingMidlet" };
	static final int UP = Canvas.UP, DOWN = Canvas.DOWN, LEFT = Canvas.LEFT, RIGHT = Canvas.RIGHT, FIRE = Canvas.FIRE;
	static final int SOFT_KEY = -6;

	/** Starts the MIDlet unless it runs, and waits for its main menu. */
	static void start() throws Exception {
		if (tBowlingMidlet.instance == null) {
			Headless.main(ARGS);
			waitFor(MainMenu.class, 40000);
		}
	}

	/** Starts the MIDlet unless it runs, and shows a new main menu. */
	static MainMenu menu() throws Exception {
		start();
		GameEngine engine = engine();
		synchronized (engine) {
			engine.clearScreens();
			engine.pushScreen(2, new MainMenu(2));
		}
		return (MainMenu)waitFor(MainMenu.class, 5000);
	}

	static GameEngine engine() {
		return tBowlingMidlet.screenManager;
	}

	static Screen current() {
		GameEngine engine = engine();
		if (engine == null) {
			return null;
		}
		synchronized (engine) {
			return engine.head == null ? null : engine.head.screen;
		}
	}

	/** Waits until a screen of that class is current and entered, and returns it. */
	static Screen waitFor(Class type, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			Screen screen = current();
			if (type.isInstance(screen)) {
				Thread.sleep(300);
				return screen;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no " + type.getName() + " but " + current());
	}

	/** Waits until the MIDlet has ended. */
	static void waitForExit(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (tBowlingMidlet.instance != null && System.currentTimeMillis() < end) {
			Thread.sleep(100);
		}
		if (tBowlingMidlet.instance != null) {
			throw new AssertionError("still running: " + current());
		}
	}

	/** Presses and releases the key of a Canvas game action, times over. */
	static void press(int gameAction, int times) throws InterruptedException {
		for (int i = 0; i < times; i++) {
			key(engine().getKeyCode(gameAction));
		}
	}

	static void press(int gameAction) throws InterruptedException {
		press(gameAction, 1);
	}

	static void key(int keyCode) throws InterruptedException {
		DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
		display.keyPressed(keyCode);
		Thread.sleep(150);
		display.keyReleased(keyCode);
		Thread.sleep(150);
	}

	/** The record that SaveManager keeps in that store, past its name. */
	static DataInputStream record(String store) throws Exception {
		RecordStore records = RecordStore.openRecordStore(store, false);
		try {
			byte[] data = records.getRecord(records.enumerateRecords(null, null, false).nextRecordId());
			DataInputStream input = new DataInputStream(new ByteArrayInputStream(data));
			input.readUTF();
			return input;
		} finally {
			records.closeRecordStore();
		}
	}

	/** A private field of the game's, read as it stands. */
	static Object field(Object owner, String name) throws Exception {
		Class type = owner.getClass();
		while (true) {
			try {
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return field.get(owner);
			} catch (NoSuchFieldException e) {
				type = type.getSuperclass();
				if (type == null) {
					throw e;
				}
			}
		}
	}
}
