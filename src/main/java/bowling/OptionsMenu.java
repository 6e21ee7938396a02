/*
 * Builds a six-entry options menu whose labels come from the string table, and dispatches the Fire
 * key to the screen for the highlighted entry. Each item's index is assigned once, in the
 * constructor, and that index is both the item's array slot and the value compared against the
 * menu's selected index. Up and Down move the highlight. Fire shows a credits, text or parent
 * screen, then stamps the start time and switches state.
 */
package bowling;

import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.m3g.World;

import privetia.animation.AnimationPlayer;
import privetia.stringtable.StringTable;

/**
 * The options screen.
 */

public class OptionsMenu extends IntroScreen
{

    /**
     * Holds -1 until the constructor assigns the item's position in menuItems.
     */
    private int     m_HelpItem    = -1;

    private int     m_LevelsItem  = -1;

    private int     m_AboutItem   = -1;

    private int     m_VersionItem = -1;

    private int     m_ExitItem    = -1;

    private int     m_BackItem    = -1;

    protected int   offsetY         = 80;

    /**
     * Screen shown again when Back is chosen.
     */
    private Screen  m_Parent;

    /**
     * Create the screen.
     */

    public OptionsMenu(Screen parent, World world, AnimationPlayer animator)
    {
        super(6);

        // Post-increment gives Help 0, Levels 1, About 2, Version 3, Exit 4 and Back 5, leaving
        // itemIndex at 6 to size the array; reordering these lines reorders the menu without
        // touching the dispatch.
        int itemIndex = 0;
        m_HelpItem = itemIndex ++;
        m_LevelsItem = itemIndex ++;
        m_AboutItem = itemIndex ++;
        m_VersionItem = itemIndex ++;
        m_ExitItem = itemIndex ++;
        m_BackItem = itemIndex ++;

        menuItems = new String[itemIndex];

        menuItems[m_HelpItem] = StringTable.getMessage(161);
        menuItems[m_LevelsItem] = StringTable.getMessage(162);
        menuItems[m_AboutItem] = StringTable.getMessage(163);
        menuItems[m_VersionItem] = StringTable.getMessage(164);
        menuItems[m_ExitItem] = StringTable.getMessage(11);
        menuItems[m_BackItem] = StringTable.getMessage(165);

        this.menuDone = false;

        this.world = world;
        this.animator = animator;

        menu = new MenuList(null, 2, Resources.
                menuFont, false);
        
        m_Parent = parent;
    }

    // Implementation

    /**
     * A key was pressed.
     * 
     * @param key
     *            Key that was pressed.
     * 
     * @return True if the shell should end.
     */
    public boolean onKeyPressed(int key)
    {
        // Read before any move, so Fire acts on the current highlight; with several key bits set,
        // only the first matching branch runs.
        int id = menu.getSelectedIndex();

        // Handle some extra key definitions for navigation

        if ((key & GameCanvas.UP_PRESSED) != 0)
        {
            menu.moveUp();
        }
        else if ((key & GameCanvas.DOWN_PRESSED) != 0)
        {
            menu.moveDown();
        }
        else if ((key & GameCanvas.FIRE_PRESSED) != 0)
        {
            // Process what the user selected.

            if (id == m_ExitItem)
            {
                tBowlingMidlet.screenManager.show(8,
                        new CreditsScreen(this));
            }

            if (id == m_VersionItem)
            {
                // Begin and end are the same index, so one string is shown, and TextPage appends
                // the MIDlet version to it.
                tBowlingMidlet.screenManager.show(7,
                        new TextPage(this, 7,
                                158,
                                158, true));
            }
            else if (id == m_HelpItem)
            {
                // Switch to help screen.

                tBowlingMidlet.screenManager.show(7,
                        new TextPage(this, 7,
                                159,
                                159, true));
            }
            else if (id == m_LevelsItem)
            {
                // Shows strings 105 through 124 as one paged text.
                tBowlingMidlet.screenManager.show(7,
                        new TextPage(this, 7,
                                105,
                                124, true));
            }
            else if (id == m_AboutItem)
            {
                tBowlingMidlet.screenManager.show(7,
                        new TextPage(this, 7,
                                95,
                                103, true));
            }
            else if (id == m_BackItem)
            {
                tBowlingMidlet.screenManager.show(4, m_Parent);
            }

            // Runs after every Fire press, whichever branch matched.
            startTime = System.currentTimeMillis();
            setState(2);
        }

        // Always false, so this menu never ends the shell.
        return false;
    }
}
