/*
 * Lets a player cycle through the four bowler slots with left and right, skipping slots that are
 * not loaded and one excluded slot, and confirm with fire. Bowler calls take 1-based slot numbers
 * while index is 0-based into names and pictures, so every crossing adds or subtracts one. Each
 * paint advances the shared BowlerTypes animation by the time since onEnter, renders the 3D world,
 * then draws the frame, arrows, portrait and name. isFinished clears the arrow highlight after two
 * calls. A static helper picks a different slot for a second bowler.
 */
package bowling;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.m3g.Graphics3D;
import privetia.animation.AnimationListener;
import privetia.stringtable.StringTable;

public class PlayerSelectScreen extends Screen implements AnimationListener {
    private Bowler player;
    private long startTime;
    private long chosenTime;
    private Graphics3D graphics3D;
    public String[] names;
    /**
     * 1-based slot that selection skips; a value outside 1..4 skips nothing.
     */
    private int excluded;
    private int index = 0;
    private boolean finished;
    
    private Image arrowLeftImage;
    private Image arrowRightImage;
    private Image[] pictures;
      
    private Font font;
    
    private int frames = 60; 

    private int arrowWidth;
    private int arrowHalfHeight;
    /**
     * Layout positions for a 240 by 320 screen, filled in by the constructor; -1 means not yet
     * computed.
     */
    private int leftArrowX = -1;
    private int arrowY = -1;
    private int rightArrowX = -1;
    private int rightArrowY = -1;
    private int nameX = -1;
    private int nameY = -1;
    private int backgroundX = -1;
    private int backgroundY = -1;
    private int pictureX = -1;
    private int pictureY = -1;
    
    /**
     * 0 for no highlight, 1 after a move left, 2 after a move right; paintAll then shows the other
     * half of that arrow's image.
     */
    private int arrowDirection = 0;
    
    private int blinkCounter = 0; 

    
    public PlayerSelectScreen(Bowler player, int excludedSlot) {
        super(15);
        excluded = excludedSlot;
        this.player = player;
        finished = false;
        // Only loaded slots get a name; the rest stay null and selectPrevious and selectNext skip
        // them.
        names = new String[4];
        for (int i = 0; i < 4; ++i) {
            if (Bowler.isLoaded(i+1)) {
                names[i] = StringTable.getMessage(29 + i);
            }
        }
        graphics3D = Graphics3D.getInstance();
        // Bowler slots are 1..4 while index is 0..3.
        index = player.getIndex()-1;
        font = Resources.defaultFont;
        try {
            arrowLeftImage = Image.createImage("/bowling/content/arwL.png");
            arrowRightImage = Image.createImage("/bowling/content/arwR.png");
            arrowWidth = arrowLeftImage.getWidth();
            // Each arrow image is shown through a half-height clip, so only its upper or lower
            // half is visible at a time.
            arrowHalfHeight = arrowLeftImage.getHeight()/2;
            pictures = new Image[4];
            for (int i = 0; i < 4; ++i) {
                if (Bowler.isLoaded(i+1)) {
                    pictures[i] = Bowler.loadImage(i+1);
                }
            }
            backgroundX = (240 - tBowlingMidlet.circleScreen.getWidth())/2;
            backgroundY = (320 - tBowlingMidlet.circleScreen.getHeight())/2;
            // Centres the portrait using slot 1's image size, e.g. a 100 px wide picture gives x =
            // (240 - 100) / 2 = 70.
            pictureX = (240 - pictures[0].getWidth())/2;
            pictureY = (320 - pictures[0].getHeight())/2;
            leftArrowX = backgroundX + 6;
            rightArrowX = backgroundX + tBowlingMidlet.circleScreen.getWidth() - arrowWidth - 6;
            // Example: a 40 px tall arrow has half height 20, so arrowY = (320 - 20) / 2 = 150.
            arrowY = (320 - arrowHalfHeight)/2;
            rightArrowY = arrowY ;
            // The name's top sits two font heights above the bottom edge.
            nameY = 320 - font.getHeight()*2;
            nameX = (240 - font.stringWidth(names[index]))/2;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Computed again outside the try so the name is centred even if image loading throws
        // first.
        nameX = (240 - font.stringWidth(names[index]))/2;
    }
    
    
    public void onPaint(Graphics g) {
        long now = System.currentTimeMillis();
        // Animation time is milliseconds since onEnter, cast to int.
        BowlerTypes.animator.animate((int)(now - startTime));
        if (BowlerTypes.world != null) {
            graphics3D.bindTarget(g);
            graphics3D.render(BowlerTypes.world);
            graphics3D.releaseTarget();
        }
        paintAll(g);
    }

    public boolean onKeyPressed(int key) {
        if ((key & GameCanvas.LEFT_PRESSED) != 0) {
            selectPrevious();
            // The new selection is applied to the bowler at once, converted back to a 1-based
            // slot.
            player.select(index+1);   
        } else if ((key & GameCanvas.RIGHT_PRESSED) != 0) {
            selectNext();
            player.select(index+1);   
        } else if ((key & GameCanvas.FIRE_PRESSED) != 0) {
            // Fire is only seen when neither left nor right is in the mask, because of the else-if
            // chain.
            busy = true;
            finished = true;
            chosenTime = System.currentTimeMillis();
        }
        return finished;
    }
    
    public boolean onEnter(int id) {
        startTime = System.currentTimeMillis();
        return true;
    }
    
    public void selectPrevious() {
        // Walks backwards with wraparound until it reaches a loaded, non-excluded slot. Example:
        // index 0 with excluded 4 goes to 3 (slot 4, excluded), then 2, stopping there if slot 3
        // is loaded.
        do {
            index--;
            if (index < 0) {
                index = 3;
            }
        } while (!Bowler.isLoaded(index + 1) || (index + 1) == excluded);
        // Name width changes with the selection, so its centred x is recomputed.
        nameX = (240 - font.stringWidth(names[index]))/2;
        arrowDirection = 1;
    }
    
    public void selectNext() {
        // Same walk forwards, wrapping 3 back to 0.
        do {
            index++;
            if (index >= 4) {
                index = 0;
            }
        } while (!Bowler.isLoaded(index + 1) || (index + 1) == excluded);
        nameX = (240 - font.stringWidth(names[index]))/2;
        arrowDirection = 2;
    }
    
    private void paintAll(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.drawImage(tBowlingMidlet.circleScreen, backgroundX, backgroundY, 0);
        
        // Arrows are drawn only when there is more than one player.
        if (Bowler.playerCount > 1) {
            g.setClip(leftArrowX, arrowY, arrowWidth, arrowHalfHeight);
            if (arrowDirection == 1) {
                // Drawing the image half its height higher puts its lower half in the clip,
                // marking the arrow just used.
                g.drawImage(arrowLeftImage, leftArrowX, arrowY-arrowHalfHeight, 0);    
            } else {
                g.drawImage(arrowLeftImage, leftArrowX, arrowY, 0);
            }
            g.setClip(rightArrowX, rightArrowY, arrowWidth, arrowHalfHeight);
            if (arrowDirection == 2) {
                g.drawImage(arrowRightImage, rightArrowX, rightArrowY-arrowHalfHeight, 0);    
            } else {
                g.drawImage(arrowRightImage, rightArrowX, rightArrowY, 0);    
            }
        }
        
        // The clip is restored to the full screen before the portrait and name.
        g.setClip(0, 0, 240, 320);
        g.drawImage(pictures[index], pictureX, pictureY, 0);
        g.setColor(0xffffff);
        g.setFont(font);
        g.setClip(0, 0, 240, 320);
        g.drawString(names[index], nameX, nameY, 0);
    }

    public boolean isFinished() {
        // A highlight lasts two calls: blinkCounter goes from 0 to 1, then back to 0, which clears
        // arrowDirection.
        if (arrowDirection != 0) {
            blinkCounter++;
            blinkCounter %= 2;
            if (blinkCounter == 0) {
                arrowDirection = 0;
            }
        }
        return finished;
    }

    public static void assignNextPlayer(Bowler player1, Bowler player2) {
        // Starts two slots away from player2's slot (1 to 3, 2 to 4, 3 to 1, 4 to 2), then walks
        // up with wraparound past unloaded slots and the taken one. Example: taken 2 with slot 4
        // not loaded tries 4, wraps to 1 and stops there if slot 1 is loaded.
        int taken = player2.getIndex();
        int index = taken;
        if (index <= 2) {
            index += 2;
        } else {
            index -= 2;
        }
        while (!Bowler.isLoaded(index) || index == taken) {
            index++;
            if (index > 4) {
                index = 1;
            }
        }
        
        player1.select(index);
    }
    
    
    public void onFinish(int id) {
    }
    
    public void onTick(int id) {
    }
}
