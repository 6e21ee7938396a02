package bowling;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

import privetia.stringtable.StringTable;

public class TextPage extends Screen
{

    private String[]        lines;

    protected static final Font   font          = Font
                                                        .getFont(
                                                                Font.FACE_SYSTEM,
                                                                Font.STYLE_PLAIN,
                                                                Font.SIZE_SMALL);

    private Screen          m_Parent;

    private int             pageIndex           = 0;

    private int             maxPage             = 0;

    private int             lineHeight          = font.getHeight();

    private int             rowHeight           = lineHeight + 2;

    /**
     * Assumes a 320-pixel-high screen; with a font height of 14, rowHeight is 16 and 20 rows fit.
     */
    private int             rowsPerPage         = 320 / rowHeight;

    private boolean         m_ReturnToParent    = false;

    // Implementation

    /**
     * Initialize this page.
     * 
     * @param stringIndexBegin
     *            Language index of the first string to use.
     * @param stringIndexEnd
     *            Language index of the last string to use.
     */

    public TextPage(Screen parent, int type, int stringIndexBegin,
            int stringIndexEnd, boolean returnToParent)
    {
        super(type);

        m_ReturnToParent = returnToParent;

        m_Parent = parent;
        loadTexts(stringIndexBegin, stringIndexEnd);
    }

    /**
     * Page through the text, or leave the page on fire.
     */

    public boolean onKeyPressed(int key)
    {
        // Handle some extra key definitions for navigation

        if ((key & GameCanvas.UP_PRESSED) != 0)
        {
            previousPage();
        }
        else if ((key & GameCanvas.DOWN_PRESSED) != 0)
        {
            nextPage();
        }
        else if ((key & GameCanvas.FIRE_PRESSED) != 0)
        {
            // Go back to the parent screen.

            if (m_ReturnToParent)
                tBowlingMidlet.screenManager.show(5, m_Parent);

            // Fire always reports true, but the parent is shown only when requested at
            // construction.
            return true;
        }

        return false;
    }

    public boolean onEnter(int id)
    {
        return true;
    }

    /**
     * Go to the next page.
     */

    private void nextPage()
    {
        // Paging is clamped to the range 0 to maxPage.
        pageIndex++;

        if (pageIndex > maxPage)
            pageIndex = maxPage;
    }

    /**
     * Go to the previous page.
     */

    private void previousPage()
    {
        pageIndex--;

        if (pageIndex < 0)
            pageIndex = 0;
    }

    /**
     * Load text and split it into lines so that we can page it.
     * 
     * @param strBegin
     *            Language index to begin at.
     * @param strEnd
     *            Language index to end on.
     */

    private void loadTexts(int strBegin, int strEnd)
    {
        pageIndex = 0;

        // Collect the string table indices to show.

        boolean bVersionExtra = strBegin == 158
                && tBowlingMidlet.instance.showVersionExtra;
        // The range is inclusive; one more slot is reserved when the extra version string is
        // shown.
        int nCount = strEnd - strBegin + 1;
        if (bVersionExtra)
        {
            ++nCount;
        }
        int[] ids = new int[nCount];
        // Bounded by the original range, not nCount, so the extra slot stays free for 171.
        for(int i = 0 ; i < strEnd - strBegin + 1; i++){
            ids[i] = strBegin + i;
        }
        if (bVersionExtra)
        {
            ids[nCount - 1] = 171;
        }

        // Split the strings into lines at each newline.

        int nLines = nCount;
        for (int i = 0; i < nCount; ++i)
        {
            String str = StringTable.getMessage(ids[i]);
            for (int j = 0; j < str.length(); ++j)
            {
                if (str.charAt(j) == '\n')
                {
                    ++nLines;
                }
            }
        }

        // This second pass fills the array counted above; both passes must split identically or
        // iLine runs past the end.
        lines = new String[nLines];
        int iLine = 0;
        for (int i = 0; i < nCount; ++i)
        {
            String str = StringTable.getMessage(ids[i]);
            int nBegin = 0;
            for (int j = 0; j < str.length(); ++j)
            {
                if (str.charAt(j) == '\n')
                {
                    lines[iLine] = str.substring(nBegin, j);
                    ++iLine;
                    nBegin = j + 1;
                }
            }
            lines[iLine] = str.substring(nBegin);
            // The version is appended to the final line of the range's last string, after trimming
            // that line.
            if (strBegin == 158
                    && ids[i] == strEnd)
            {
                lines[iLine] = lines[iLine].trim()
                        + " "
                        + (tBowlingMidlet.instance)
                               .getAppProperty("MIDlet-Version");
            }
            ++iLine;
        }

        // One row is kept for the footer, and one more for the page counter once there are several
        // pages. With 20 rows per page and 40 lines, maxPage is 39 / 18 = 2.
        if (nLines <= rowsPerPage - 1)
        {
            maxPage = 0;
        }
        else
        {
            maxPage = (nLines - 1) / (rowsPerPage - 2);
        }
    }

    /**
     * Draw a page.
     * 
     * @param g
     *            Graphics context to draw into.
     * @param pageNumber
     *            The page to draw.
     */

    private void drawPage(Graphics g, int pageNumber)
    {
        g.setFont(font);

        int rowOffset = 0;
        // Text rows per page are all but the footer row, and one fewer when the counter is shown;
        // rowOffset moves the text below the counter.
        int rpp = rowsPerPage - 1;

        if (pageNumber > maxPage)
            return;

        // Show what page we are on.

        if (maxPage != 0)
        {
            g.setColor(0xffcc00);

            g.drawString((pageIndex + 1) + "/" + (maxPage + 1), 2, 1, 0);

            rowOffset = 1;
            rpp --;
        }

        // Show the text.

        g.setColor(0xffffff);

        int lineBegin = pageNumber * rpp;
        int lineEnd = lineBegin + rpp - 1;

        // Clamped so the last page stops at the final line; if lineBegin is past the end, numLines
        // is negative and nothing is drawn.
        if (lineEnd >= lines.length)
            lineEnd = lines.length - 1;

        int numLines = lineEnd - lineBegin;
        int yOffset = 0;
        
        if (maxPage == 0)
        {
            // Single-page text is centred vertically; for example, 5 lines at rowHeight 16 take 85
            // pixels, giving a yOffset of 117.
            int totalPixels = (numLines + 1)
                    * ((rowHeight + 1));
            yOffset = (320 - totalPixels) / 2;
        }

        for (int i = 0; i <= numLines; ++i)
        {
            g.drawString(lines[lineBegin + i],
                    10,
                    yOffset + ((i + rowOffset) * rowHeight) + 1, 0);
        }

        // Show the footer line at the bottom of the screen.

        String str = StringTable.getMessage(170);

        g.setColor(0xffcc00);
        // The footer always sits on the last row, whether or not the text is paged.
        g.drawString(str, 10, ((rowsPerPage - 1) * rowHeight) + 1, 0);
    }

    public void onPaint(Graphics g)
    {
        g.setColor(0x000000);
        g.fillRect(0, 0, 240, 320);
        drawPage(g, pageIndex);
    }

    /**
     * Retrieve an array of strings from the string table.
     * 
     * @param textBegin
     *            A language table index to begin with.
     * @param textEnd
     *            A language table index to end with.
     * 
     * @return A string array of words from the table.
     */

    public static String[] loadStrings(int textBegin, int textEnd)
    {
        String[] stringsInOriginalForm = new String[textEnd - textBegin + 1];

        for (int i = textBegin; i <= textEnd; ++i)
            stringsInOriginalForm[i - textBegin] = StringTable.getMessage(i);

        return stringsInOriginalForm;
    }

    /**
     * Draw a series of wrapped lines to the screen.
     * 
     * @param g
     *            Context to draw into, or null to only measure.
     * @param lines
     *            An array of lines.
     * @param font
     *            The font to display.
     * @param x
     *            X position of the text.
     * @param y
     *            Y position of the text.
     * @param yInc
     *            Extra spacing between lines.
     * @param yMaxBound
     *            Maximum y height to draw into, negative for no limit.
     * 
     * @return The y position below the last line.
     */

    public static int drawWrapped(Graphics g, String[] lines, Font font, int x,
            int y, int yInc, int yMaxBound)
    {
        if (g != null)
            g.setFont(font);

        // A negative bound means no limit.
        if (yMaxBound < 0)
            yMaxBound = 999999;

        int fheight = font.getHeight();

        // The bound is tested only before each array element, so newline-split lines inside one
        // element can run past it.
        for (int i = 0; i < lines.length && y < yMaxBound; y += fheight + yInc, ++i)
        {
            // Carraige returns break words into multiple lines, so
            // we'll look for them and then add lines of our own.

            int begin = 0;

            for (int j = 0; j < lines[i].length(); ++j)
                if (lines[i].charAt(j) == '\n')
                {
                    // Empty segments, such as those from consecutive newlines, draw nothing but
                    // still advance y.
                    if (g != null && j > begin)
                        g.drawString(lines[i].substring(begin, j), x, y, 0);

                    begin = j + 1;
                    y += fheight + yInc;
                }

            // The last segment is not drawn at or below y 320, but y still advances, so measuring
            // with g null gives the same height. For example, with fheight 12 and yInc 2, starting
            // at y 0, a single "a\nb" returns 28.
            if (g != null && y < 320)
                g.drawString(lines[i].substring(begin), x, y, 0);
        }

        return y;
    }

}
