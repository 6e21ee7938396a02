package bowling;

import javax.microedition.lcdui.game.GameCanvas;

/**
 * The credits, paged like a TextPage. Fire leaves the game.
 */
public class CreditsScreen extends TextPage {

	public CreditsScreen(Screen parent) {
		super(parent, 8, 125, 140, false);
	}

	public boolean onKeyPressed(int key) {
		boolean done = super.onKeyPressed(key);
		if (done && (key & GameCanvas.FIRE_PRESSED) != 0) {
			tBowlingMidlet.resetToMenu();
		}
		return done;
	}
}
