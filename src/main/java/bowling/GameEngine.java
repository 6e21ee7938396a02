/*
 * Each frame runs on the engine's own thread while holding the engine's lock: it reads the key
 * state, enters the head screen once, passes it only newly pressed keys, polls isFinished and
 * paints it. When a screen ends, leave moves the head on and the next frame enters the new head.
 * pushScreen takes the same lock, so a screen queued from another thread never lands mid-frame.
 * While the overlay is open it takes every key and the screen gets none.
 */
package bowling;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import privetia.stringtable.StringTable;

/**
 * A full-screen GameCanvas that runs a queue of screens, one frame every interval ms. The head of
 * the queue is the current screen. A soft key, or hiding the MIDlet, opens the in-game menu over
 * a game screen.
 */
public class GameEngine extends GameCanvas implements Runnable {
	private Display display;
	private int interval;
	ListNode head = null;
	private ListNode tail = null;
	/**
	 * Whether the head's onEnter has run; cleared whenever the head changes, so each head is
	 * entered once.
	 */
	private boolean entered = false;
	/**
	 * The key state of the previous frame; masking it out reports a held key only once. Example:
	 * last 0b100 and now 0b110 give pressed 0b010.
	 */
	private int lastKeys = 0;
	/**
	 * Set on the event thread and consumed by the next frame.
	 */
	private boolean softKey = false;
	private MenuList overlay = null;
	private volatile boolean running = true;
	/**
	 * While true the loop keeps sleeping but runs no frames.
	 */
	private volatile boolean paused = false;

	public GameEngine(Display display, int interval) {
		super(false);
		this.display = display;
		this.interval = interval;
		setFullScreenMode(true);
		display.setCurrent(this);
		new Thread(this).start();
	}

	public synchronized void pushScreen(int id, Screen screen) {
		ListNode node = new ListNode(id, screen, null);
		if (tail == null) {
			head = node;
		} else {
			tail.next = node;
		}
		tail = node;
	}

	public void setScreen(int id, Screen screen) {
		pushScreen(id, screen);
	}

	public void show(int id, Screen screen) {
		pushScreen(id, screen);
	}

	public void showScreen(int id, Screen screen) {
		pushScreen(id, screen);
	}

	/**
	 * entered is reset so the next screen pushed gets its onEnter.
	 */
	public synchronized void clearScreens() {
		head = null;
		tail = null;
		entered = false;
		overlay = null;
	}

	public synchronized void onHide() {
		paused = true;
		openOverlay();
	}

	public void onShow() {
		display.setCurrent(this);
		paused = false;
	}

	public void stop() {
		running = false;
	}

	protected void keyPressed(int keyCode) {
		if (keyCode == -6 || keyCode == -7) {
			softKey = true;
		}
	}

	public void run() {
		Graphics g = getGraphics();
		while (running) {
			long start = System.currentTimeMillis();
			if (!paused) {
				synchronized (this) {
					frame(g);
				}
				flushGraphics();
			}
			long wait = interval - (System.currentTimeMillis() - start);
			try {
				// A frame that overruns interval still sleeps 1 ms. Example: interval 50 and a 20
				// ms frame sleep 30.
				Thread.sleep(wait > 1 ? wait : 1);
			} catch (InterruptedException e) {
			}
		}
	}

	private void frame(Graphics g) {
		int keys = getKeyStates();
		int pressed = keys & ~lastKeys;
		lastKeys = keys;
		ListNode node = head;
		if (node == null) {
			return;
		}
		Screen screen = node.screen;
		if (!entered) {
			entered = true;
			// false drops the screen before it gets any keys or paint.
			if (!screen.onEnter(node.id)) {
				leave(node);
				return;
			}
		}
		// Checked after entering, because openOverlay needs an entered game screen.
		if (softKey) {
			softKey = false;
			openOverlay();
		}
		if (overlay != null) {
			overlayKeys(pressed, screen);
		} else if (screen.onKeyPressed(pressed) || screen.isFinished()) {
			leave(node);
			return;
		}
		// A choice of the in-game menu or of the screen may have replaced the queue.
		if (head == node) {
			screen.onPaint(g);
			if (overlay != null) {
				overlay.paint(g);
			}
		}
	}

	// Drops the node if it is still current; a cleared queue keeps its new head.
	private void leave(ListNode node) {
		if (head == node) {
			head = node.next;
			if (head == null) {
				tail = null;
			}
			entered = false;
			// activate goes to the leaving screen after the head has moved on.
			node.screen.activate();
		}
	}

	private boolean isGameScreen(int id) {
		return id == 3 || (id >= 21 && id <= 25);
	}

	private void openOverlay() {
		if (overlay == null && head != null && entered && isGameScreen(head.id)) {
			// lastTime lets resume shift the screen's clocks by the time the menu was up, as
			// BowlerTypes does.
			head.screen.showingOverlay = true;
			head.screen.lastTime = System.currentTimeMillis();
			overlay = new MenuList(null, 3, Resources.menuFont, false);
			overlay.setItems(new String[] { StringTable.getMessage(7), StringTable.getMessage(8), StringTable.getMessage(9) }, true);
		}
	}

	private void overlayKeys(int pressed, Screen screen) {
		if ((pressed & UP_PRESSED) != 0) {
			overlay.moveUp();
		} else if ((pressed & DOWN_PRESSED) != 0) {
			overlay.moveDown();
		} else if ((pressed & FIRE_PRESSED) != 0) {
			int choice = overlay.getSelectedIndex();
			overlay = null;
			// Index 2 returns to the menu without resuming the screen; index 1 saves first, then
			// it and index 0 resume.
			if (choice == 2) {
				tBowlingMidlet.resetToMenu();
				return;
			}
			if (choice == 1) {
				SaveManager.instance.saveGame(this);
			}
			// Passing false clears showingOverlay on the screen.
			screen.resume(System.currentTimeMillis(), false);
		}
	}
}
