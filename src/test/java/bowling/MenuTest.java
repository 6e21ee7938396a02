/*
 * Drives the running game through its menus with real key presses sent through Phone. It checks
 * each options page, the credits and exit paths, the stats-reset confirmation and the setup
 * screen's way back. Each test starts from a fresh MainMenu given by Phone.menu(). It then
 * alternates choose with Phone.waitFor, which returns only once a screen of the expected class is
 * current. Page text is compared with StringTable messages, and private fields are read by
 * reflection. The credits and exit tests end the shared MIDlet, so the next Phone.start() launches
 * it again.
 */
package bowling;

import static org.junit.Assert.*;

import org.junit.Test;

import privetia.stringtable.StringTable;

public class MenuTest {

	// Moves the menu's selection down to the item with that message and chooses it.
	private static void choose(MenuList menu, int message) throws Exception {
		// The loop's only exit is reaching an item with that text, so the message must be one of
		// the menu's items.
		while (!menu.items[menu.getSelectedIndex()].equals(StringTable.getMessage(message))) {
			Phone.press(Phone.DOWN);
		}
		Phone.press(Phone.FIRE);
	}

	private static String[] lines(Screen page) throws Exception {
		// Phone.field also searches superclasses, so this works wherever the page class inherits
		// its lines array from.
		return (String[])Phone.field(page, "lines");
	}

	private static int stats() throws Exception {
		// Reads the private best score of the solo stats, which resetStatsAsksFirst expects to
		// drop to 0.
		return ((Integer)Phone.field(SaveManager.instance.soloStats, "best")).intValue();
	}

	@Test
	public void optionsShowTheirPagesAndReturn() throws Exception {
		choose(Phone.menu().menu, 2);
		OptionsMenu options = (OptionsMenu)Phone.waitFor(OptionsMenu.class, 5000);
		choose(options.menu, 161);
		// Only the first ten characters are compared, so whatever follows them on the page's first
		// line does not affect the check.
		assertEquals(StringTable.getMessage(159).substring(0, 10), lines(Phone.waitFor(TextPage.class, 5000))[0].substring(0, 10));
		Phone.press(Phone.FIRE);
		choose(((OptionsMenu)Phone.waitFor(OptionsMenu.class, 5000)).menu, 162);
		TextPage levels = (TextPage)Phone.waitFor(TextPage.class, 5000);
		int last = ((Integer)Phone.field(levels, "maxPage")).intValue();
		assertTrue(last > 0);
		// Two presses more than needed show that paging stops at the ends rather than wrapping:
		// with a maxPage of 3, five DOWN presses leave pageIndex at 3 and five UP presses bring it
		// back to 0.
		Phone.press(Phone.DOWN, last + 2);
		assertEquals(last, ((Integer)Phone.field(levels, "pageIndex")).intValue());
		Phone.press(Phone.UP, last + 2);
		assertEquals(0, ((Integer)Phone.field(levels, "pageIndex")).intValue());
		Phone.press(Phone.FIRE);
		choose(((OptionsMenu)Phone.waitFor(OptionsMenu.class, 5000)).menu, 163);
		assertEquals(StringTable.getMessage(95), lines(Phone.waitFor(TextPage.class, 5000))[0]);
		Phone.press(Phone.FIRE);
		choose(((OptionsMenu)Phone.waitFor(OptionsMenu.class, 5000)).menu, 164);
		String[] version = lines(Phone.waitFor(TextPage.class, 5000));
		assertEquals(StringTable.getMessage(158) + " 1.0.0", version[version.length - 1]);
		Phone.press(Phone.FIRE);
		choose(((OptionsMenu)Phone.waitFor(OptionsMenu.class, 5000)).menu, 165);
		// The item with message 165 leaves the options for the main menu; the same message backs
		// out of SetupScreen in setupBackReturnsToMainMenu.
		Phone.waitFor(MainMenu.class, 5000);
	}

	@Test
	public void creditsLeaveTheGame() throws Exception {
		choose(Phone.menu().menu, 2);
		choose(((OptionsMenu)Phone.waitFor(OptionsMenu.class, 5000)).menu, 11);
		assertEquals(StringTable.getMessage(125), lines(Phone.waitFor(CreditsScreen.class, 5000))[0]);
		Phone.press(Phone.FIRE);
		// After the credits, IntroScreen2 shows and the MIDlet ends by itself within the wait.
		Phone.waitFor(IntroScreen2.class, 5000);
		Phone.waitForExit(15000);
	}

	@Test
	public void exitShowsTheLegalPageAndEnds() throws Exception {
		// On the main menu, message 11 ends the game through the same IntroScreen2 page that
		// follows the credits.
		choose(Phone.menu().menu, 11);
		Phone.waitFor(IntroScreen2.class, 5000);
		Phone.waitForExit(15000);
	}

	@Test
	public void resetStatsAsksFirst() throws Exception {
		MainMenu main = Phone.menu();
		// A score of 150 gives stats() a non-zero best, so the No answer can be seen to keep it
		// and the Yes answer to clear it.
		SaveManager.recordScore(0, 150);
		choose(main.menu, 6);
		ConfirmScreen confirm = (ConfirmScreen)Phone.waitFor(ConfirmScreen.class, 5000);
		// The question is not selectable: up from Yes wraps to No.
		Phone.press(Phone.UP);
		assertEquals(2, confirm.menu.getSelectedIndex());
		Phone.press(Phone.FIRE);
		Phone.waitFor(MainMenu.class, 5000);
		assertEquals(150, stats());
		choose(main.menu, 6);
		Phone.waitFor(ConfirmScreen.class, 5000);
		// FIRE without moving takes the item the confirm screen opens on, and that clears the best
		// to 0.
		Phone.press(Phone.FIRE);
		Phone.waitFor(MainMenu.class, 5000);
		assertEquals(0, stats());
	}

	@Test
	public void setupBackReturnsToMainMenu() throws Exception {
		choose(Phone.menu().menu, 0);
		SetupScreen setup = (SetupScreen)Phone.waitFor(SetupScreen.class, 5000);
		choose(setup.menu, 165);
		assertNotSame(setup, Phone.waitFor(MainMenu.class, 5000));
	}
}
