/*
 * Presents a three-entry menu of string-table messages with the first entry disabled. On fire it
 * resets saved statistics if the middle entry is selected, then sends the screen manager to the
 * parent screen. Fire also starts the menu closing, and from then on each paint copies the menu's
 * paint result into done, which isFinished and onKeyPressed report.
 */
package bowling;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import privetia.stringtable.StringTable;

public class ConfirmScreen extends Screen  {

	private Screen parent;

	private String[] options;

	protected MenuList menu;

	protected boolean done = false;

	public ConfirmScreen(Screen parent) {
	    super(10);
	    this.parent = parent;
	    menu = new MenuList(null, 3, Resources.menuFont, false);
	}

	public boolean isFinished() {
	    return done;
	}

	public void onPaint(Graphics g) {
	    boolean shown  = menu.paint(g);
	    if (busy) {
	        done = shown;
	    }
	}
	
	public boolean onEnter(int id) {
	    options = new String[3];
	    options[0] = StringTable.getMessage(167);
	    options[1] = StringTable.getMessage(168);
	    options[2] = StringTable.getMessage(169);
	    menu.setItems(options, true);
	    // Selection starts on entry 1, so an immediate fire triggers the reset.
	    menu.enabled[0] = false;
	    menu.selectedIndex = 1;
	    busy = false;
	    done = false;
	    return true;
	}

	public boolean onKeyPressed(int key) {
	    if ((key & GameCanvas.UP_PRESSED) != 0) {
	        menu.moveUp();
	    }
	    if ((key & GameCanvas.DOWN_PRESSED) != 0) {
	        menu.moveDown();
	    }
	    if ((key & GameCanvas.FIRE_PRESSED) != 0) {
	        if (menu.selectedIndex == 1) {
	            SaveManager.resetStats();
	        }
		    tBowlingMidlet.screenManager.setScreen(5, parent);
	        busy = true;
	        menu.setClosing(true);
	    }
	    return done;
	}

}
