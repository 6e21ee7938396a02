package bowling;

import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {
	@Test
	public void reachesMainMenu() throws Exception {
		Phone.start();
		MainMenu menu = (MainMenu)Phone.current();
		assertEquals("Play", menu.menu.items[0]);
		Phone.press(Phone.DOWN);
		assertEquals(1, menu.menu.getSelectedIndex());
	}
}
