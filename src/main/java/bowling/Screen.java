package bowling;

import javax.microedition.lcdui.Graphics;

/**
 * One screen run by the GameEngine. The engine enters it with onEnter, then each frame
 * calls onKeyPressed with the newly pressed keys, isFinished and onPaint, and activate when it
 * leaves.
 */
public abstract class Screen {
	protected int screenId;
	/** The screen took an action and is closing. */
	protected boolean busy = false;
	/** The in-game menu covers the screen. */
	protected boolean showingOverlay = false;
	/** When the overlay opened or the game was hidden. */
	protected long lastTime = 0;

	public Screen(int id) {
		screenId = id;
	}

	/**
	 * Called once when the screen becomes current, with the id it was scheduled under. false
	 * leaves it at once, unpainted.
	 */
	public abstract boolean onEnter(int id);

	/**
	 * The GameCanvas key bits newly pressed since the last frame, 0 when none. true leaves.
	 */
	public abstract boolean onKeyPressed(int keys);

	public abstract void onPaint(Graphics g);

	public boolean isFinished() {
		return false;
	}

	public void activate() {
	}

	/**
	 * Called when the in-game menu closes at time now.
	 */
	public void resume(long now, boolean overlay) {
		showingOverlay = overlay;
	}
}
