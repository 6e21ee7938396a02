/*
 * Checks that the game starts from scratch, how StringTable chooses a message file, and the order
 * in which the engine runs queued screens. startReachesMainMenu exits any running MIDlet so that
 * Phone.start() launches a new one with no locale set. Probe is a Screen whose answers are fixed
 * at construction and which logs each enter and leave into a shared buffer.
 */
package bowling;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import privetia.stringtable.StringTable;

public class StartTest {

	@Test
	public void startReachesMainMenu() throws Exception {
		// Exiting under the engine's lock stops the running game, so that the Phone.start() below
		// launches a new one.
		if (tBowlingMidlet.instance != null) {
			synchronized (Phone.engine()) {
				tBowlingMidlet.exit();
			}
		}
		// A phone need not report a locale. The intro's Vir2.png is shadowed by an empty test
		// resource, so its legal page loads only the message.
		String locale = System.getProperty("microedition.locale");
		System.clearProperty("microedition.locale");
		try {
			Phone.start();
		} finally {
			System.setProperty("microedition.locale", locale);
		}
		MainMenu menu = (MainMenu)Phone.current();
		assertEquals("Play", menu.menu.items[0]);
		// A scene that failed to load leaves no world, and the menu still paints.
		synchronized (Phone.engine()) {
			menu.world = null;
			// Painting with a null world must not throw.
			menu.onPaint(Image.createImage(240, 320).getGraphics());
		}
		Phone.press(Phone.DOWN);
		assertEquals(1, menu.menu.getSelectedIndex());
		// From index 1, the first UP reaches 0 and the second wraps to the last item.
		Phone.press(Phone.UP, 2);
		assertEquals(menu.menu.items.length - 1, menu.menu.getSelectedIndex());
	}

	@Test
	public void stringTableLooksUpLocaleThenLanguageThenDefault() throws Exception {
		try {
			// fr-CA and fr-be get different words, while de-de gets the same one that a null
			// locale loads below.
			assertTrue(StringTable.loadBundle(StartTest.class, "fr-CA", 2, "/words/t"));
			assertEquals("bonjour", StringTable.getMessage(0));
			assertTrue(StringTable.loadBundle(StartTest.class, "fr-be", 2, "/words/t"));
			assertEquals("salut", StringTable.getMessage(0));
			assertTrue(StringTable.loadBundle(StartTest.class, "de-de", 2, "/words/t"));
			assertEquals("hello", StringTable.getMessage(0));
			// A file with too few lines is passed over.
			assertTrue(StringTable.loadBundle(StartTest.class, "es-mx", 2, "/words/t"));
			assertEquals("thanks", StringTable.getMessage(1));
			// When no file under /words/short has enough lines, loadBundle answers false.
			assertFalse(StringTable.loadBundle(StartTest.class, "en", 2, "/words/short"));
			// With no locale given or stored, the default file is read.
			Field stored = StringTable.class.getDeclaredField("locale");
			stored.setAccessible(true);
			// Clearing the stored locale keeps a null argument from falling back on the one loaded
			// before.
			stored.set(null, null);
			assertTrue(StringTable.loadBundle(StartTest.class, null, 2, "/words/t"));
			assertEquals("hello", StringTable.getMessage(0));
		} finally {
			// Reloads the game's own bundle so later tests see its messages.
			StringTable.loadBundle(tBowlingMidlet.class, "en-us", 172, "/bowling/content/messages");
		}
	}

	/** Notes what the engine does with it. */
	static class Probe extends Screen {
		/**
		 * The log is static and shared by every probe; the test empties it under the engine's lock
		 * before queuing.
		 */
		static StringBuffer log = new StringBuffer();
		boolean enter;
		boolean leaveOnKey;
		boolean finished;

		Probe(boolean enter, boolean leaveOnKey, boolean finished) {
			super(30);
			this.enter = enter;
			this.leaveOnKey = leaveOnKey;
			this.finished = finished;
		}

		public boolean onEnter(int id) {
			log.append(" enter " + id);
			return enter;
		}

		public boolean onKeyPressed(int keys) {
			return leaveOnKey;
		}

		public boolean isFinished() {
			return finished;
		}

		public void onPaint(Graphics g) {
			log.append(" paint " + screenId);
		}

		public void activate() {
			log.append(" leave " + screenId);
		}
	}

	@Test
	public void engineRunsQueuedScreensInOrder() throws Exception {
		Phone.menu();
		GameEngine engine = Phone.engine();
		Probe skipped = new Probe(false, false, false);
		skipped.screenId = 1;
		Probe keyed = new Probe(true, true, false);
		keyed.screenId = 2;
		Probe finished = new Probe(true, false, true);
		finished.screenId = 3;
		synchronized (engine) {
			engine.clearScreens();
			Probe.log.setLength(0);
			engine.pushScreen(31, skipped);
			engine.setScreen(32, keyed);
			engine.show(33, finished);
			// Each of the four ways to queue a screen is used once, with the MainMenu last so that
			// the wait below ends after the probes have run.
			engine.showScreen(2, new MainMenu(2));
		}
		Phone.waitFor(MainMenu.class, 5000);
		// The id given to onEnter and each probe's screenId differ, so the log shows which value
		// each call reports. No paint appears between any probe's enter and its leave.
		assertEquals(" enter 31 leave 1 enter 32 leave 2 enter 33 leave 3", Probe.log.toString());
	}
}
