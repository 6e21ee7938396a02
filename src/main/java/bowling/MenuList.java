package bowling;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A vertical list of centred items. layout picks where the list sits: 1 low on the screen,
 * under the 3D scene, 2 below the logo, 3 in the middle. Closing slides the items off the
 * screen over a few frames; paint reports when that is done.
 */
public class MenuList {
	private static final int CLOSE_FRAMES = 4;

	public String[] items;
	public boolean[] enabled;
	public int[] itemX;
	public int[] itemY;
	public Font font;
	public int selectedIndex = 0;

	private int layout;
	private boolean closing;
	private int closeStep = 0;

	public MenuList(String title, int layout, Font font, boolean closing) {
		this.layout = layout;
		this.font = font;
		this.closing = closing;
	}

	/**
	 * All items are enabled and laid out, and a closed menu opens again. reset also selects the
	 * first item.
	 */
	public void setItems(String[] items, boolean reset) {
		this.items = items;
		enabled = new boolean[items.length];
		itemX = new int[items.length];
		itemY = new int[items.length];
		int rowHeight = font.getHeight() + 4;
		int y;
		if (layout == 1) {
			y = 320 - items.length * rowHeight - 8;
		} else if (layout == 2) {
			y = 120;
		} else {
			y = (320 - items.length * rowHeight) / 2;
		}
		for (int i = 0; i < items.length; i++) {
			enabled[i] = true;
			itemX[i] = (240 - font.stringWidth(items[i])) / 2;
			itemY[i] = y + i * rowHeight;
		}
		if (reset || selectedIndex >= items.length) {
			selectedIndex = 0;
		}
		closing = false;
		closeStep = 0;
	}

	public void moveUp() {
		move(-1);
	}

	public void moveDown() {
		move(1);
	}

	// Skips disabled items and wraps at both ends.
	private void move(int step) {
		int index = selectedIndex;
		for (int i = 0; i < items.length; i++) {
			index = (index + step + items.length) % items.length;
			if (enabled[index]) {
				selectedIndex = index;
				return;
			}
		}
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public void setSelectedIndex(int index) {
		selectedIndex = index;
	}

	/**
	 * true starts the menu's closing.
	 */
	public void setClosing(boolean close) {
		closing = close;
		closeStep = 0;
	}

	/**
	 * Draws the items and returns whether the menu has closed.
	 */
	public boolean paint(Graphics g) {
		if (closing && closeStep < CLOSE_FRAMES) {
			closeStep++;
		}
		int shift = closing ? closeStep * 240 / CLOSE_FRAMES : 0;
		g.setFont(font);
		for (int i = 0; i < items.length; i++) {
			if (!enabled[i]) {
				g.setColor(0x808080);
			} else if (i == selectedIndex) {
				g.setColor(0xffcc00);
			} else {
				g.setColor(0xffffff);
			}
			g.drawString(items[i], itemX[i] - shift, itemY[i], 0);
		}
		return closing && closeStep >= CLOSE_FRAMES;
	}
}
