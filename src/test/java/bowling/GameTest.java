/*
 * Each test but two drives the running game through Phone, pressing keys and waiting for screens,
 * and checks screen fields, statics and the saved record. scoresFrames and rollFollowsTheLane call
 * ScoreScreen2 and BowlerTypes.roll directly, with no keys; secondPlayerNeverTakesTheFirstOne
 * builds its PlayerSelectScreen by hand. Blocks that read game state lock Phone.engine(), while
 * GameEngine runs each frame holding its own lock. Phone.menu before and after every test returns
 * to a fresh main menu.
 */
package bowling;

import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.util.Arrays;
import java.util.concurrent.Callable;

import javax.microedition.m3g.Transformable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class GameTest {
	@Before
	@After
	public void clear() throws Exception {
		Phone.menu();
	}

	@Test
	public void setupKeepsItsChoices() throws Exception {
		SetupScreen setup = playSetup();
		// The setup screen opens with item 4 selected, the item whose FIRE starts the game.
		assertEquals(4, setup.menu.getSelectedIndex());
		// Four UPs from item 4 reach item 0, the track row, where LEFT adds one to the track
		// modulo 4 and RIGHT takes it back.
		Phone.press(Phone.UP, 4);
		int track = SetupScreen.trackIndex;
		Phone.press(Phone.LEFT);
		assertEquals((track + 1) % 4, SetupScreen.trackIndex);
		Phone.press(Phone.RIGHT);
		assertEquals(track, SetupScreen.trackIndex);
		// Pressing LEFT (5 - track) % 4 more times always lands on track 1. Example: track 3 takes
		// 2 presses, 3 + 2 = 5, which is 1 modulo 4.
		Phone.press(Phone.LEFT, (5 - track) % 4);
		assertEquals(0, setup.menu.getSelectedIndex());
		Phone.press(Phone.DOWN);
		int level = SetupScreen.levelIndex;
		Phone.press(Phone.RIGHT);
		assertEquals((level + 1) % 3, SetupScreen.levelIndex);
		// After one RIGHT the level is L; (5 - L) % 3 more presses give 2 whatever L is. Example:
		// L 0 takes 2 presses.
		Phone.press(Phone.RIGHT, (5 - SetupScreen.levelIndex) % 3);
		Phone.press(Phone.DOWN);
		int mode = SetupScreen.mode;
		Phone.press(Phone.RIGHT);
		assertEquals((mode + 1) % 3, SetupScreen.mode);
		// The same trick over three modes always ends on mode 1, the value checked after the game
		// starts.
		Phone.press(Phone.RIGHT, (4 - SetupScreen.mode) % 3);
		String[] items = (String[])setup.menu.items.clone();
		Phone.press(Phone.DOWN, 2);
		assertEquals(4, setup.menu.getSelectedIndex());
		Phone.press(Phone.FIRE);
		Phone.waitFor(ThrowScreen.class, 5000);
		assertEquals(1, SetupScreen.trackIndex);
		assertEquals(2, SetupScreen.levelIndex);
		assertEquals(1, SetupScreen.savedMode);
		// The record holds five booleans, then the ints this test checks in order: 2, 1, one left
		// unchecked, 1, and one that must differ from the unchecked one.
		DataInputStream record = Phone.record("GameSettings");
		for (int i = 0; i < 5; i++) {
			record.readBoolean();
		}
		assertEquals(2, record.readInt());
		assertEquals(1, record.readInt());
		int first = record.readInt();
		assertEquals(1, record.readInt());
		assertNotEquals("the CPU takes the player's bowler", first, record.readInt());

		// A fresh setup screen shows the same labels, so the choices outlive the screen that made
		// them.
		SetupScreen again = playSetup();
		assertNotSame(setup, again);
		assertArrayEquals(items, again.menu.items);
	}

	@Test
	public void humanThrowIsScored() throws Exception {
		ScoreScreen2 score = startGame(0);
		final ThrowScreen aim = (ThrowScreen)Phone.current();
		// The throw screen's private state field is read by reflection; the aim keys are pressed
		// only once it reaches 2.
		await("the fly-in", 5000, new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return ((Integer)Phone.field(aim, "state")).intValue() == 2;
			}
		});
		for (int i = 0; i < 4; i++) {
			assertSame(aim, Phone.current());
			if (i == 3) {
				// The spin marker turns 15 degrees a step, however often it is painted.
				Phone.press(Phone.RIGHT);
				Thread.sleep(300);
				synchronized (Phone.engine()) {
					float[] spin = new float[4];
					((Transformable)BowlerTypes.objects[9]).getOrientation(spin);
					assertEquals(-15f * aim.player.spin, spin[0], 0.01f);
				}
			}
			Phone.press(Phone.FIRE);
			Thread.sleep(200);
		}
		Phone.waitFor(BowlerTypes.class, 3000);
		Phone.waitFor(ScoreScreen2.class, 15000);
		synchronized (Phone.engine()) {
			SelectionState frame = score.players[0].frames[0];
			int down = 0;
			for (int i = 0; i < 10; i++) {
				down += score.pinsStanding[i] ? 0 : 1;
			}
			// A strike (-2) reracks all pins and moves to frame 1 with 10 scored; any other first
			// ball leaves frame 0 waiting for ball index 1, with as many pins down as the ball
			// counted.
			if (frame.firstBall == -2) {
				assertEquals("racked again after a strike", 0, down);
				assertEquals(1, score.frame);
				assertEquals(10, frame.score);
			} else {
				assertTrue(frame.firstBall >= 0);
				assertEquals(frame.firstBall, down);
				assertEquals(frame.firstBall, frame.score);
				assertEquals(0, score.frame);
				assertEquals(1, score.ballIndex);
			}
		}
	}

	@Test
	public void cpuThrowsOnItsOwn() throws Exception {
		// Mode 1 makes the second bowler type 1. FIRE is pressed until its first frame shows a
		// ball, for at most 40 s, and any throw screen seen on the way must belong to the first
		// bowler.
		final ScoreScreen2 score = startGame(1);
		assertEquals(1, score.players[1].type);
		long end = System.currentTimeMillis() + 40000;
		while (true) {
			synchronized (Phone.engine()) {
				if (score.players[1].frames[0].firstBall != -3) {
					assertTrue(score.players[1].frames[0].score >= 0);
					break;
				}
			}
			assertTrue("the CPU has not thrown", System.currentTimeMillis() < end);
			Screen current = Phone.current();
			if (current instanceof ThrowScreen) {
				assertSame("the CPU is aimed by hand", score.players[0], ((ThrowScreen)current).player);
			}
			Phone.press(Phone.FIRE);
		}
	}

	@Test
	public void scoresFrames() throws Exception {
		synchronized (Phone.engine()) {
			ScoreScreen2 s = bowl(10, 10, 3, 4);
			// Two strikes then 3 and 4: 10 + 10 + 3 = 23, 23 + 10 + 3 + 4 = 40, 40 + 7 = 47.
			assertEquals(23, s.players[0].frames[0].score);
			assertEquals(40, s.players[0].frames[1].score);
			assertEquals(47, s.players[0].frames[2].score);
			// A spare of 7 and 3 adds the next ball: 10 + 5 = 15.
			assertEquals(15, bowl(7, 3, 5).players[0].frames[0].score);

			s = bowl(10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10);
			assertEquals(300, s.players[0].frames[9].score);
			// Twelve strikes finish the game, leaving the frame index at 11.
			assertEquals(11, s.frame);

			// Nine open frames of 3 and 4, then an open, a strike and a spare tenth frame.
			int[][] tenths = { { 3, 4 }, { 10, 3, 4 }, { 6, 4, 5 } };
			// Nine frames of 7 make 63: an open 3 and 4 gives 70, a strike with 3 and 4 gives 80,
			// a spare with 5 gives 78.
			int[] totals = { 70, 80, 78 };
			for (int t = 0; t < tenths.length; t++) {
				int[] balls = new int[18 + tenths[t].length];
				for (int i = 0; i < 18; i += 2) {
					balls[i] = 3;
					balls[i + 1] = 4;
				}
				System.arraycopy(tenths[t], 0, balls, 18, tenths[t].length);
				s = bowl(balls);
				assertEquals(totals[t], s.players[0].frames[9].score);
				assertEquals(11, s.frame);
			}
		}
	}

	@Test
	public void rollFollowsTheLane() {
		boolean[] all = new boolean[10];
		Arrays.fill(all, true);
		// Aimed 1 m to either side, the ball crosses a gutter at 0.53 m before the pins and knocks
		// nothing.
		assertEquals(0, count(BowlerTypes.roll(0, 1, 0, 0, 500, all)));
		assertEquals(0, count(BowlerTypes.roll(0, -1, 0, 0, 500, all)));
		int[] lone = { 7, 10, 5 };
		for (int i = 0; i < lone.length; i++) {
			boolean[] standing = new boolean[10];
			standing[lone[i] - 1] = true;
			// Rolled straight at a lone standing pin, the ball knocks that pin and no other.
			boolean[] knocked = BowlerTypes.roll(0, BowlerTypes.pinX(lone[i]), BowlerTypes.pinY(lone[i]), 0, 250, standing);
			assertTrue("pin " + lone[i], knocked[lone[i] - 1]);
			assertEquals(1, count(knocked));
		}
		// Starting and aiming 0.08 m right of centre at power 500 knocks all ten.
		assertEquals("pocket", 10, count(BowlerTypes.roll(0.08f, 0.08f, 0, 0, 500, all)));
		for (float aim = -0.4f; aim <= 0.4f; aim += 0.05f) {
			for (int spin = -2; spin <= 2; spin += 2) {
				boolean[] before = new boolean[10];
				// More power means more carry (0.25 + 0.0015 * power), so no pin may stand up
				// again as power rises.
				for (int power = 1; power <= 500; power += 7) {
					boolean[] knocked = BowlerTypes.roll(0, aim, 0, spin, power, all);
					for (int pin = 0; pin < 10; pin++) {
						assertFalse("aim " + aim + " spin " + spin + " power " + power, before[pin] && !knocked[pin]);
					}
					before = knocked;
				}
				// The last power in the loop is 498, so rolling again at 498 must give the same
				// pins.
				assertArrayEquals(before, BowlerTypes.roll(0, aim, 0, spin, 498, all));
			}
		}
		// roll reads standing and leaves it unchanged.
		assertEquals(10, count(all));
	}

	@Test
	public void secondPlayerNeverTakesTheFirstOne() throws Exception {
		// The test expects four bowlers to be loaded.
		assertEquals(4, Bowler.playerCount);
		synchronized (Phone.engine()) {
			Bowler b = new Bowler();
			b.select(2);
			PlayerSelectScreen ps = new PlayerSelectScreen(b, 1);
			boolean[] seen = new boolean[4];
			// Six steps forward and six back never show index 0 and visit every other index.
			for (int i = 0; i < 12; i++) {
				if (i < 6) {
					ps.selectNext();
				} else {
					ps.selectPrevious();
				}
				int index = ((Integer)Phone.field(ps, "index")).intValue();
				assertNotEquals(0, index);
				seen[index] = true;
			}
			assertArrayEquals(new boolean[] { false, true, true, true }, seen);
			Bowler p1 = new Bowler(), p2 = new Bowler();
			for (int i = 1; i <= 4; i++) {
				p1.select(i);
				PlayerSelectScreen.assignNextPlayer(p2, p1);
				// Example: first bowler 1 gives 3, 2 gives 4, 3 gives 1, 4 gives 2.
				assertEquals((i + 1) % 4 + 1, p2.getIndex());
			}
		}
	}

	/** A new main menu, Play, and its setup screen. */
	private static SetupScreen playSetup() throws Exception {
		Phone.menu();
		// Play is the first main-menu item whether or not a saved game exists.
		Phone.press(Phone.FIRE);
		return (SetupScreen)Phone.waitFor(SetupScreen.class, 5000);
	}

	/** A game of that type, started through the setup's keys, at its first throw. */
	private static ScoreScreen2 startGame(int mode) throws Exception {
		playSetup();
		// Two UPs from item 4 reach the mode row; three RIGHTs cycle through every mode.
		Phone.press(Phone.UP, 2);
		for (int i = 0; i < 3 && SetupScreen.mode != mode; i++) {
			Phone.press(Phone.RIGHT);
		}
		assertEquals(mode, SetupScreen.mode);
		// Two DOWNs return to item 4, whose FIRE starts the game.
		Phone.press(Phone.DOWN, 2);
		Phone.press(Phone.FIRE);
		Phone.waitFor(ThrowScreen.class, 5000);
		return ScoreScreen2.current;
	}

	/** A solo game with these balls bowled, each the number of further pins down. */
	private static ScoreScreen2 bowl(int... pins) {
		Bowler p = new Bowler();
		p.select(1);
		// A game with no second bowler and no GameScreen.
		ScoreScreen2 s = new ScoreScreen2(p, null, null);
		s.onEnter(21);
		for (int i = 0; i < pins.length; i++) {
			// Each ball clears the lowest-numbered standing pins until n are down, then entering
			// as 22 scores it.
			for (int pin = 0, n = pins[i]; n > 0; pin++) {
				if (s.pinsStanding[pin]) {
					s.pinsStanding[pin] = false;
					n--;
				}
			}
			s.onEnter(22);
		}
		return s;
	}

	private static int count(boolean[] pins) {
		int n = 0;
		for (int i = 0; i < pins.length; i++) {
			n += pins[i] ? 1 : 0;
		}
		return n;
	}

	/**
	 * Polls every 50 ms and fails with "no " + what once ms have passed.
	 */
	private static void await(String what, long ms, Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (!done.call().booleanValue()) {
			assertTrue("no " + what, System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
	}
}
