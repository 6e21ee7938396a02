/*
 * Checks how games are saved and restored. It covers the in-game overlay menu and pausing, the
 * Continue list, one slot per game mode with replacement, and the round trip of a score game and a
 * tournament GameScreen. It also covers the clock shift on resume and bowler images read from a
 * record store. Most tests build games directly with game() and fill(), which give every frame,
 * ball, pin and score a distinct value so that assertSameGame catches any field a save drops or
 * swaps. Work on the engine's screens or SaveManager runs inside synchronized (Phone.engine()),
 * the lock Phone also takes to read the current screen.
 */
package bowling;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

import privetia.stringtable.StringTable;

public class SaveTest {
	@Test
	public void inGameMenuResumesSavesAndQuits() throws Exception {
		Phone.menu();
		// The last setup's game type carries over in a static; a solo game is type 0.
		SetupScreen.savedMode = 0;
		// FIRE on the fresh menu takes its first item to open the setup, and FIRE again starts the
		// game.
		Phone.press(Phone.FIRE);
		Phone.waitFor(SetupScreen.class, 5000);
		Phone.press(Phone.FIRE);
		Screen game = Phone.waitFor(ThrowScreen.class, 10000);
		synchronized (Phone.engine()) {
			// With the slots empty, getSlotIds below lists only the save made here.
			clearSlots();
		}
		// The soft key goes in as a raw key code rather than a game action, and opens the overlay
		// on both the game and the engine.
		Phone.key(Phone.SOFT_KEY);
		assertTrue(game.showingOverlay);
		assertNotNull(Phone.field(Phone.engine(), "overlay"));
		// DOWN then FIRE takes the overlay's second item, which saves the game and closes the
		// overlay.
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		assertArrayEquals(new int[] { 43 }, SaveManager.instance.getSlotIds());
		assertFalse(game.showingOverlay);
		assertNull(Phone.field(Phone.engine(), "overlay"));
		Phone.key(Phone.SOFT_KEY);
		assertTrue(game.showingOverlay);
		// FIRE on the first item closes the overlay and leaves the same game current.
		Phone.press(Phone.FIRE);
		assertFalse(game.showingOverlay);
		assertSame(game, Phone.current());

		// After pausing and restarting, the overlay is shown and the game's clock stays frozen:
		// two reads 300 ms apart must be equal until FIRE resumes it.
		tBowlingMidlet.instance.pauseApp();
		tBowlingMidlet.instance.startApp();
		Thread.sleep(300);
		assertTrue(game.showingOverlay);
		long stopped = ((Long)Phone.field(game, "now")).longValue();
		Thread.sleep(300);
		assertEquals(stopped, ((Long)Phone.field(game, "now")).longValue());
		Phone.press(Phone.FIRE);
		assertFalse(game.showingOverlay);
		assertSame(game, Phone.current());
		assertTrue(((Long)Phone.field(game, "now")).longValue() > stopped);

		Phone.key(Phone.SOFT_KEY);
		// Two DOWN presses from the first item reach the third, which quits; the next
		// Phone.start() relaunches the MIDlet.
		Phone.press(Phone.DOWN, 2);
		Phone.press(Phone.FIRE);
		Phone.waitForExit(15000);
	}

	@Test
	public void continueListsSavedGamesAndLoadsOne() throws Exception {
		Phone.start();
		synchronized (Phone.engine()) {
			clearSlots();
		}
		String continues = StringTable.getMessage(1);
		assertFalse(Arrays.asList(Phone.menu().menu.items).contains(continues));
		ScoreScreen2 saved;
		synchronized (Phone.engine()) {
			saved = game(null, 4, 0, 1);
			save();
		}
		MainMenu menu = Phone.menu();
		// One save makes Continue appear at index 2, which two DOWN presses reach from the top.
		assertEquals(continues, menu.menu.items[2]);
		Phone.press(Phone.DOWN, 2);
		Phone.press(Phone.FIRE);
		// The menu's items are replaced in place by one entry per saved game plus the back item.
		assertArrayEquals(new String[] { StringTable.getMessage(43), StringTable.getMessage(165) }, menu.menu.items);
		Phone.press(Phone.FIRE);
		ScoreScreen2 loaded = (ScoreScreen2)Phone.waitFor(ScoreScreen2.class, 5000);
		assertNotSame(saved, loaded);
		assertSameGame(saved, loaded);
	}

	@Test
	public void eachModeHasItsSlotAndANewSaveReplacesTheOld() throws Exception {
		Phone.start();
		synchronized (Phone.engine()) {
			try {
				clearSlots();
				game(null, 1, 0, 0);
				// Each new ScoreScreen2 or GameScreen is what the next save() stores, and ids are
				// listed in the order the slots were first filled: solo 43, then 25, 27 and 44.
				assertArrayEquals(new int[] { 43 }, save());
				game(player(1, 1), 1, 0, 0);
				assertArrayEquals(new int[] { 43, 25 }, save());
				game(player(2, 2), 1, 0, 0);
				assertArrayEquals(new int[] { 43, 25, 27 }, save());
				new GameScreen(player(1, 2), player(2, 1), 1);
				assertArrayEquals(new int[] { 43, 25, 27, 44 }, save());
				ScoreScreen2 last = game(null, 7, 0, 1);
				// A second solo save replaces the first, so the list stays at four ids and slot 0
				// loads this last game.
				assertArrayEquals(new int[] { 43, 25, 27, 44 }, save());
				assertTrue(SaveManager.instance.loadSavedGame(0, null));
				assertSameGame(last, ScoreScreen2.current);
			} finally {
				clearSlots();
			}
		}
	}

	@Test
	public void savedGameAndTournamentReadBackEqual() throws Exception {
		Phone.start();
		// Both statics are restored in finally because the test sets them and the load writes
		// them.
		int track = SetupScreen.trackIndex, level = SetupScreen.levelIndex;
		synchronized (Phone.engine()) {
			try {
				clearSlots();
				// Saving with 2 and loading after setting 0 shows that track and level travel with
				// the saved game.
				SetupScreen.trackIndex = 2;
				SetupScreen.levelIndex = 2;
				ScoreScreen2 game = game(player(3, 1), 5, 1, 1);
				save();
				GameScreen cup = new GameScreen(player(2, 2), player(4, 1), 3);
				fill(cup.model, 8, 0, 1);
				// Distinct layout values prove that columns and each offset and size array are
				// written and read back.
				cup.columns = 4;
				cup.xOffsets = new int[] { 11, 12, 13 };
				cup.yOffsets = new int[] { 21, 22, 23 };
				cup.sizes = new int[] { 31, 32, 33 };
				save();
				SetupScreen.trackIndex = 0;
				SetupScreen.levelIndex = 0;

				assertTrue(SaveManager.instance.loadSavedGame(0, null));
				assertNotSame(game, ScoreScreen2.current);
				assertSameGame(game, ScoreScreen2.current);
				assertEquals(2, SetupScreen.trackIndex);
				assertEquals(2, SetupScreen.levelIndex);

				assertTrue(SaveManager.instance.loadSavedGame(1, null));
				GameScreen loaded = GameScreen.current;
				assertNotSame(cup, loaded);
				assertSame(loaded.model, ScoreScreen2.current);
				assertSameGame(cup.model, loaded.model);
				// The rows value comes from the constructor's third argument, 3.
				assertEquals(3, loaded.rows);
				assertEquals(4, loaded.columns);
				assertArrayEquals(cup.xOffsets, loaded.xOffsets);
				assertArrayEquals(cup.yOffsets, loaded.yOffsets);
				assertArrayEquals(cup.sizes, loaded.sizes);
			} finally {
				clearSlots();
				SetupScreen.trackIndex = track;
				SetupScreen.levelIndex = level;
			}
		}
	}

	@Test
	public void resumeShiftsTheAnimationClockByTheTimeAway() throws Exception {
		Phone.start();
		synchronized (Phone.engine()) {
			ScoreScreen2 before = ScoreScreen2.current;
			ScoreScreen2 screen = game(null, 1, 0, 0);
			// Building the screen made it current, so the earlier current screen is put back.
			ScoreScreen2.current = before;
			screen.animPlayer = 0;
			screen.lastTime = 1000;
			screen.animStart = 5000;
			screen.showingOverlay = true;
			// The clock was last read at 1000 and resumes at 3000, so 2000 ms passed away;
			// animStart moves from 5000 to 7000.
			screen.resume(3000, false);
			assertEquals(7000, screen.animStart);
			assertFalse(screen.showingOverlay);
		}
	}

	@Test
	public void bowlerImagesPastFourComeFromTheirRecordStore() throws Exception {
		Phone.start();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 7 by 5 PNG written with ImageIO becomes the single record of the femaleB.png store,
		// from which loadImage(5) must build its image.
		ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_ARGB), "png", png);
		byte[] data = png.toByteArray();
		RecordStore store = RecordStore.openRecordStore("femaleB.png", true);
		try {
			store.addRecord(data, 0, data.length);
		} finally {
			store.closeRecordStore();
		}
		try {
			Image image = Bowler.loadImage(5);
			assertEquals(7, image.getWidth());
			assertEquals(5, image.getHeight());
		} finally {
			RecordStore.deleteRecordStore("femaleB.png");
		}
		// Once the store is gone, the load answers null rather than throwing.
		assertNull(Bowler.loadImage(5));
	}

	private static Bowler player(int index, int type) {
		Bowler player = new Bowler();
		player.type = type;
		player.select(index);
		return player;
	}

	// A game of player 1 (and player2) at that frame, with distinct balls and scores.
	private static ScoreScreen2 game(Bowler player2, int frame, int currentPlayer, int ballIndex) {
		ScoreScreen2 game = new ScoreScreen2(player(1, 2), player2, null);
		fill(game, frame, currentPlayer, ballIndex);
		return game;
	}

	private static void fill(ScoreScreen2 game, int frame, int currentPlayer, int ballIndex) {
		game.frame = frame;
		game.currentPlayer = currentPlayer;
		game.ballIndex = ballIndex;
		for (int pin = 0; pin < 10; pin++) {
			// Pins whose index matches the frame mod 3 stand: for frame 4 those are pins 1, 4 and
			// 7.
			game.pinsStanding[pin] = pin % 3 == frame % 3;
		}
		for (int p = 0; p < 2; p++) {
			// Only frames before the current one are filled, and an absent second player is
			// skipped.
			for (int i = 0; game.players[p] != null && i < frame; i++) {
				SelectionState state = game.players[p].frames[i];
				state.firstBall = (i + p) % 5;
				// For player 1 in frame index 1 of a frame-5 game this gives first ball 2, second
				// ball 4 and score 32; frame index 2 gets a second ball of -1.
				state.secondBall = i == 2 ? -1 : p + 3;
				state.score = 20 * i + 7 * p + frame;
			}
		}
	}

	private static void assertSameGame(ScoreScreen2 expected, ScoreScreen2 actual) {
		assertEquals(expected.frame, actual.frame);
		assertEquals(expected.currentPlayer, actual.currentPlayer);
		assertEquals(expected.ballIndex, actual.ballIndex);
		assertArrayEquals(expected.pinsStanding, actual.pinsStanding);
		for (int p = 0; p < 2; p++) {
			Bowler want = expected.players[p];
			Bowler got = actual.players[p];
			if (want == null) {
				assertNull(got);
				continue;
			}
			assertEquals(want.getIndex(), got.getIndex());
			assertEquals(want.type, got.type);
			// All 11 frames are compared, including those fill leaves untouched, so their values
			// must also survive the round trip.
			for (int i = 0; i < 11; i++) {
				String at = "player " + p + " frame " + i;
				assertEquals(at, want.frames[i].firstBall, got.frames[i].firstBall);
				assertEquals(at, want.frames[i].secondBall, got.frames[i].secondBall);
				assertEquals(at, want.frames[i].score, got.frames[i].score);
			}
		}
	}

	// Saves ScoreScreen2.current and answers the saved games' ids.
	private static int[] save() {
		assertTrue(SaveManager.instance.saveGame(Phone.engine()));
		return SaveManager.instance.getSlotIds();
	}

	private static void clearSlots() {
		// Slots 1 to 4 cover the four ids eachModeHasItsSlotAndANewSaveReplacesTheOld fills.
		for (int slot = 1; slot <= 4; slot++) {
			SaveManager.instance.deleteSlot(slot);
		}
	}
}
