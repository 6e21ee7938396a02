/*
 * Builds the pre-game setup menu of track, level, game type, player, confirm and main-menu
 * entries, with onEnter rebuilding the labels after every change. Track, level and mode live in
 * static fields, so they carry over to later instances, and ThrowScreen reads levelIndex for its
 * meter speeds. Confirming saves, stores the slot and mode for the next visit and moves on. In
 * mode 2 with two players it first runs a second pass of this same screen for the second player,
 * whose first three entries are locked. Left and right cycle values or open PlayerSelectScreen.
 */
package bowling;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Graphics3D;
import privetia.stringtable.StringTable;

public class SetupScreen extends Screen {
    /**
     * Last constructed instance, set in the constructor.
     */
    public static SetupScreen current;
    
    /**
     * mode indexes optionLabels (0..2), levelIndex indexes levelLabels (0..2), and trackIndex runs
     * 0..3 and picks message ids 34..37.
     */
    public static int mode = 0;
    public static int levelIndex = 1;
    public static int trackIndex = 0;
    
    /**
     * savedMode and playerSlot carry the last confirmed mode and the first player's slot into the
     * next constructor call.
     */
    public static int savedMode = 0;
    public static int sceneType = 0;
    public static int playerSlot = 1;
    
    /**
     * Index 0 is the first player and index 1 the second, which may be null.
     */
    protected Bowler[] players;
    
    /**
     * 0 while the first player sets up, 1 during the second player's pass in mode 2.
     */
    private int activePlayer;
    /**
     * 0 for a single player, otherwise the limit given to the constructor: 1 keeps mode at 1 or 2,
     * and -1 pins it at 0.
     */
    private int modeLimit;
    /**
     * Passed to PlayerSelectScreen as the excluded slot; -1 matches no slot, and once the first
     * player confirms in mode 2 it holds that player's slot.
     */
    private int pendingSlot = -1;
    private int nextState;
    private boolean firstDraw;
    
    private Screen parentScreen;
    private int nextScreenId;
    
    private String[] menuItems;
    
    protected MenuList menu;
    
    
    private long startTime;
    private Graphics3D renderer;

    
    /**
     * Value returned by isFinished and onKeyPressed; after a fire action sets busy, it follows the
     * menu's paint result.
     */
    private boolean confirmed = false;
    private boolean ready = false;
    
    /**
     * Static, so every instance shares the loaded cursor image; cursorHalfWidth is half its width.
     */
    private static Image soundCursor;
    private static int cursorHalfWidth;
    
    private String[] levelLabels, optionLabels;
    
    public SetupScreen(Bowler first, Bowler second, int limit, int screenId, Screen parent) {
        super(14);
        current = this;
        levelLabels = new String[3];
        levelLabels[0] = StringTable.getMessage(20);
        levelLabels[1] = StringTable.getMessage(21);
        levelLabels[2] = StringTable.getMessage(22);
        optionLabels = new String[3];
        optionLabels[0] = StringTable.getMessage(24);
        optionLabels[1] = StringTable.getMessage(25);
        optionLabels[2] = StringTable.getMessage(27);
        players = new Bowler[2];
        players[0] = first;
        players[1] = second;

        // Clamps a stale slot into 1..4 before applying it to the first player.
        if (playerSlot <= 0 || playerSlot > 4) {
            playerSlot = 1;
        }
        if (players[0] != null) {
            players[0].select(playerSlot);
        }
        
        // Example: savedMode 0 with two players and limit 1 becomes mode 1; with limit -1 any
        // saved mode becomes 0.
        mode = savedMode;
        
        if (Bowler.playerCount > 1) {
            modeLimit = limit;
            if (modeLimit == 1) {
                if (mode == 0) {
                    mode = 1;
                }
            } else if (modeLimit == -1) {
                mode = 0;
            }
        } else {
            modeLimit = 0;
            mode = 0;
        }
        
        nextScreenId = screenId;
        parentScreen = parent;
        menuItems = new String[6];
        renderer = Graphics3D.getInstance();
        try {
            soundCursor = Image.createImage("/bowling/content/soundCursor.png");
            cursorHalfWidth = soundCursor.getWidth() / 2;
            BowlerTypes.isAvailable(trackIndex);
            startTime = System.currentTimeMillis();                
        } catch (Exception e) {
            e.printStackTrace();
        }
        menu = new MenuList(null, 1, Resources.menuFont, false);
        firstDraw = true;
    }
    
    public boolean isFinished() {
        return confirmed;
    }

    public void onPaint(Graphics g) {
        if (BowlerTypes.world != null) {
            long now = System.currentTimeMillis();
            BowlerTypes.animator.animate((int)(now - startTime));
            renderer.bindTarget(g);
            renderer.render(BowlerTypes.world);
            renderer.releaseTarget();
        }
        paintCursors(g);
    }

    public void paintCursors(Graphics g) {
        // The menu's paint result only counts as confirmed once a fire action has set busy.
        boolean done = menu.paint(g);
        if (busy) {
            confirmed = done;
        }
        if (soundCursor != null) {
            // Cursor halves bracket every item except the last two.
            for (int i = 0; i < menu.items.length - 2; ++i) {
                int paddingX = 1; // 1 px padding
                int x = menu.itemX[i] - paddingX - cursorHalfWidth;
                int y = menu.itemY[i];
                // The clip shows only the image's left half, just left of the text. The second
                // draw shifts the image left by half its width so its right half lands after the
                // text. Example: itemX 50, half width 8 and text width 60 give x = 41, then x = 41
                // + 2 + 8 + 60 = 111, with the image drawn at 103.
                g.setClip(x, y, cursorHalfWidth, soundCursor.getHeight());
                g.drawImage(soundCursor, x, y, 0);
                int textWidth = menu.font.stringWidth(menu.items[i]);
                x = x + paddingX * 2 + cursorHalfWidth + textWidth;
                g.setClip(x, y, cursorHalfWidth, soundCursor.getHeight());
                g.drawImage(soundCursor, x - cursorHalfWidth, y, 0);
                g.setClip(0, 0, 240, 320);
            }
        }
    }

    
    public boolean onEnter(int id) {
        // Out-of-range values in the static fields fall back to 0 before they index the label
        // arrays.
        if (mode >= optionLabels.length || mode < 0)
            mode = 0;
        if (activePlayer == 1 && mode == 2) {
            // During the second player's pass in mode 2, the game-type entry shows message 26
            // instead of the option label.
            menuItems[2] = StringTable.getMessage(23) + StringTable.getMessage(26);
        } else {
            menuItems[2] = StringTable.getMessage(23) + optionLabels[mode];
        }
        
        if (levelIndex >= levelLabels.length || levelIndex < 0)
            levelIndex = 0;
        menuItems[1] = StringTable.getMessage(19) + levelLabels[levelIndex];
        menuItems[0] = StringTable.getMessage(33) + StringTable.getMessage(34+trackIndex);

        // Shows the name of the player whose pass is active.
        menuItems[3] = StringTable.getMessage(28) + players[activePlayer].getName();
        
        menuItems[4] = StringTable.getMessage(38);
        menuItems[5] = StringTable.getMessage(165);
        
        // firstDraw is true only on the first call after construction.
        menu.setItems(menuItems, firstDraw);
        firstDraw = false;
        // Entries 0..2 are locked for the second player, and onKeyPressed also ignores them.
        if (activePlayer == 1 && mode == 2) {
            menu.enabled[0] = false;
            menu.enabled[1] = false;
            menu.enabled[2] = false;
        }
        // The cursor always starts on the confirm entry, so callers that rebuild the menu after a
        // value change restore the index themselves.
        menu.setSelectedIndex(4);
        
        BowlerTypes.refresh();
        
        nextState = 2;
        // Clearing busy and confirmed lets the screen be entered again after it closed.
        busy = false;
        confirmed = false;
        return true;
    }
    
    /**
     * key is a bit mask, so several keys can be handled in one call.
     */
    public boolean onKeyPressed(int key) {
        if ((key & GameCanvas.UP_PRESSED) != 0) {
            menu.moveUp();
        }
        if ((key & GameCanvas.DOWN_PRESSED) != 0) {
            menu.moveDown();
        }
        if ((key & GameCanvas.FIRE_PRESSED) != 0) {
            int index = menu.getSelectedIndex();
            // the first three items can only be changed by the first player
            if (activePlayer == 0 || index > 2) {
                switch (index) {
                    // Registers PlayerSelectScreen under 15, excluding pendingSlot, then this
                    // screen again under 14, the id it also passes to its superclass.
                    case 3: {       
                        // player
                        tBowlingMidlet.screenManager.setScreen(15, new PlayerSelectScreen(players[activePlayer], pendingSlot));
                        tBowlingMidlet.screenManager.setScreen(14, this);
                        menu.setClosing(true);
                        busy = true;
                        break;
                    }
                    case 4: {
                        Screen entryScreen = parentScreen;
                        int targetScreenId = nextScreenId;
                        // Only the first player's confirm in a two-player game sets up the second
                        // bowler, whose type becomes the chosen mode.
                        if (activePlayer == 0 && Bowler.playerCount > 1 && players[1] != null) {
                            players[1].type = mode;
                            
                            // Mode 2 sends control back to this screen for a second pass with
                            // activePlayer 1, and pendingSlot keeps the second player off the
                            // first player's slot.
                            if (mode == 2) {
                                pendingSlot = players[0].getIndex();
                                activePlayer = 1;
                                targetScreenId = 14;
                                entryScreen = this;
                            }
                            // In modes 1 and 2 the second bowler gets a slot different from the
                            // first, starting two slots away.
                            if (mode != 0) {
                                PlayerSelectScreen.assignNextPlayer(players[1], players[0]);
                            }
                        }
                        SaveManager.instance.save();
                        // Remembered for the next SetupScreen constructor.
                        playerSlot = players[0].getIndex();
                        savedMode = mode;
                        tBowlingMidlet.screenManager.setScreen(targetScreenId, entryScreen);
                        menu.setClosing(true);
                        busy = true;
                        // parentScreen is dropped only when control leaves to it, not when looping
                        // back for the second pass.
                        if (entryScreen == parentScreen) {
                            parentScreen = null;
                        }
                        break;
                    }
                    // Abandons setup for a new MainMenu under id 12.
                    case 5: {       
                        tBowlingMidlet.screenManager.setScreen(12,
                                                       new MainMenu(12));
                        menu.setClosing(true);
                        busy = true; 
                        break;
                    }
                }
            }
        }
        if ((key & GameCanvas.RIGHT_PRESSED) != 0) {
            int index = menu.getSelectedIndex();
            if (activePlayer == 0 || index > 2) {
                switch (index) {
                    case 0: {
                        // track
                        if (activePlayer == 0) {
                            // Right steps backwards through tracks, skipping ones BowlerTypes
                            // reports unavailable. Example: trackIndex 0 goes to 3, then to 2 if 3
                            // is unavailable.
                            do {
                                trackIndex--;
                                if (trackIndex < 0) 
                                    trackIndex = 3;
                            } while (!BowlerTypes.isAvailable(trackIndex));
                            // onEnter rebuilds the labels but also moves the cursor to entry 4,
                            // hence the setSelectedIndex that follows.
                            onEnter(14);
                            menu.setSelectedIndex(index);
                        }
                        break;
                    }
                    case 1:  { 
                        // level
                        if (activePlayer == 0) {
                            // Right raises the level and Left lowers it, both wrapping within
                            // 0..2. Tracks move the opposite way.
                            levelIndex++;
                            if (levelIndex >= levelLabels.length)
                                levelIndex = 0;
                            onEnter(14);
                            menu.setSelectedIndex(index);
                        }
                        break;
                    }
                    case 2: {        
                        // game type
                        if (Bowler.playerCount > 1 && activePlayer == 0) {
                            // Example with modeLimit 1: mode 2 steps to 3, which is past the last
                            // label and wraps to 1, so only 1 and 2 are reachable; with limit 0 it
                            // cycles 0, 1, 2.
                            if (modeLimit != -1) {
                                mode++;
                                if (mode >= optionLabels.length) {
                                    if (modeLimit == 1) {
                                        mode = 1;
                                    } else {
                                        mode = 0;
                                    }
                                }
                            }
                            onEnter(14);
                            menu.setSelectedIndex(index);
                        }
                        break;
                    }
                    case 3: {       
                        // player
                        tBowlingMidlet.screenManager.setScreen(15, new PlayerSelectScreen(players[activePlayer], pendingSlot));
                        tBowlingMidlet.screenManager.setScreen(14, this);
                        // Opening the selector with right or left sets confirmed, so onKeyPressed
                        // returns true straight away.
                        confirmed = true;
                        busy = true;
                        
                        busy = false;
                        break;
                    }
                }
            }
        }
        if ((key & GameCanvas.LEFT_PRESSED) != 0) {
            int index = menu.getSelectedIndex();
            if (activePlayer == 0 || index > 2) {
                switch (index) {
                    case 0: {
                        // track
                        if (activePlayer == 0) {
                            do {
                                // Left steps forwards through tracks, wrapping 3 to 0.
                                trackIndex++;
                                if (trackIndex > 3) 
                                    trackIndex = 0;
                            } while (!BowlerTypes.isAvailable(trackIndex));
                            onEnter(14);
                            menu.setSelectedIndex(index);
                        }
                        break;
                    }
                    case 1:  { 
                        // level
                        if (activePlayer == 0) {
                            levelIndex--;
                            if (levelIndex < 0)
                                levelIndex = levelLabels.length - 1;
                            onEnter(14);
                            menu.setSelectedIndex(index);
                        }
                        break;
                    }
                    case 2: {        
                        // game type
                        if (Bowler.playerCount > 1 && activePlayer == 0) {
                            if (modeLimit != -1) {
                                mode--;
                                // Example with modeLimit 1: mode 1 drops to 0, below the minimum,
                                // and wraps to 2.
                                if (modeLimit == 1) { 
                                    // if limited, minimum value is 1
                                    if (mode < 1) {
                                        mode = optionLabels.length - 1;
                                    }
                                } else {
                                    if (mode < 0) {
                                        mode = optionLabels.length - 1;
                                    }
                                }
                            }
                            onEnter(14);
                            menu.setSelectedIndex(index);
                        }
                        break;
                    }
                    case 3: {       
                        // player
                        tBowlingMidlet.screenManager.setScreen(15, new PlayerSelectScreen(players[activePlayer], pendingSlot));
                        tBowlingMidlet.screenManager.setScreen(14, this);
                        confirmed = true;
                        busy = true;
                        
                        busy = false;
                        break;
                    }
                }
            }
        }
        // Returns confirmed, which left or right on the player entry set directly.
        return confirmed;
    }
}
