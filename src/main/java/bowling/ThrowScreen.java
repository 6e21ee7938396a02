/*
 * Runs one throw: an intro animation, then sideways positioning, a power meter, a height meter and
 * spin, each stage selected by the state field. isFinished acts as the per-frame update and
 * advances the meters by elapsed time. onPaint pushes the current values into shared BowlerTypes
 * scene objects and draws the lane. Fire moves through the stages via setState, which toggles
 * which objects render and which prompt shows; the chosen values are copied onto the bowler, and
 * only the final step makes onKeyPressed return true. Meter speeds come from
 * SetupScreen.levelIndex and the bowler's male flag.
 */
package bowling;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import privetia.animation.AnimationListener;
import privetia.stringtable.StringTable;

/**
 * Throw sequence driven by state. 0 plays the intro animation, 1 is set when it finishes, and 2
 * allows sideways moves. 5 runs the power meter, 3 the height meter, and 4 adjusts spin. Fire
 * advances 2, 5, 3, 4, 6.
 */
public class ThrowScreen extends Screen implements AnimationListener {
    public Bowler player;
    public BowlerTypes lane;
    
    private int state;
    /**
     * Wall-clock times in milliseconds; lastTick is the previous update, used to get per-frame
     * elapsed time.
     */
    long now = 0;
    long lastTick = 0;
    
    private String message = null;

    /**
     * Direction flags for the power and height meters; each flips when its meter hits a limit.
     */
    private boolean forward = true;
    private boolean rising = true;
    
    /**
     * Height meter value, bouncing between minHeight and maxHeight.
     */
    private int height = 250;
    /**
     * Upper limit of powerValue; the lower limit is 1.
     */
    private int power = 500;
    private int maxHeight = 1066;
    private int minHeight = 0;
    /**
     * Meter speeds in units per 67 ms, set by onEnter.
     */
    private int speedHeight = 10;
    private int speedPower = 0; 
    private int powerValue;
    /**
     * Power value last drawn by onPaint, which fire stores as the throw power.
     */
    private int savedPower;
    
    private static Font font = Resources.defaultFont;
    
    private boolean showMessage = true;
    
    public ThrowScreen(Bowler player, BowlerTypes lane) {
        super(24);
        this.player = player;
        this.lane = lane;
        message = null;
        showMessage = true;
    }
    
    public boolean isFinished() {
        // Meters only move while no overlay is showing, and the method always returns false.
        if (!showingOverlay) {
            long elapsed;
            
            now = System.currentTimeMillis();
            elapsed = (now - lastTick);
            lastTick = now;
            // State 1 comes from onFinish at the end of the intro and becomes 2 on the next
            // update.
            if (state == 1) {
                setState(2);
            }
            if (state == 3) {
                if (rising) {
                    // The step is speed times elapsed over 67, e.g. speed 50 and 134 ms add 100;
                    // short frames can round to 0, as with speed 20 and 3 ms giving 60 / 67 = 0.
                    height += (speedHeight * elapsed)/67L;
                    if (height > maxHeight) {
                        height = maxHeight;
                        rising = false;
                    }
                } else {
                    height -= (speedHeight * elapsed)/67L;
                    if (height < minHeight) {
                        height = minHeight;
                        rising = true;
                    }
                }
            }
            if (state == 5) {
                if (forward) {
                    powerValue += (speedPower * elapsed)/67L;
                    if (powerValue > power) {
                        powerValue = power;
                        forward = false;
                    }
                } else {
                    powerValue -= (speedPower * elapsed)/67L;
                    // Power bounces between 1 and power, starting from the 250 set by setState.
                    if (powerValue < 1) {
                        powerValue = 1;
                        forward = true;
                    }
                }
            }
        }
        return false;
    }

    public void resume(long time, boolean overlay) {
        super.resume(time, overlay);
        if (!showingOverlay) {
            // Shifts lastTick and the intro node's start by the paused span, so neither the meters
            // nor the intro jump forward after the pause.
            long delta = (time - lastTime);
            // adjust rendering time for animation
            lastTick += delta;
            BowlerTypes.animNodes[0].startTime += delta;
        }
    }
    
    public void onPaint(Graphics g) {
        if (showingOverlay) {
            // Under an overlay only the 3D world is rendered, through the lane's renderer.
            if (BowlerTypes.world != null && lane.renderer != null) {
                lane.renderer.bindTarget(g);
                lane.renderer.render(BowlerTypes.world);
                lane.renderer.releaseTarget();
            }
        }
        else {
            if (state == 0) {
                // The intro pose follows the time elapsed since the intro node started.
                player.updateAnimation((int)(now - BowlerTypes.animNodes[0].startTime));
                BowlerTypes.animNodes[0].setTime(now);    
            } else if (state == 5) {
                player.updateAnimation(0);
                // savedPower tracks the last painted meter value, and that is what fire keeps.
                savedPower = powerValue;
                BowlerTypes.objects[2].animate(savedPower );
            } else if (state == 4) {
                int spinTime;
                // spin runs -4..4. Values -2..2 map to 7, 11, 15, 19, 22, below -2 to 0, and
                // above 2 to 30.
                switch (player.spin) {
                case -2:
                    spinTime = 7;
                    break;
                case -1:
                    spinTime = 11;
                    break;
                case 0:
                    spinTime = 15;
                    break;
                case 1:
                    spinTime = 19;
                    break;
                case 2:
                    spinTime = 22;
                    break;
                default:
                    if (player.spin < 0) {
                        spinTime = 0;
                    } else {
                        spinTime = 30;
                    }
                    break;
                }
                // Scaled by 1000 / 15: 15 gives 1000, 22 gives 1466, 30 gives 2000.
                spinTime = ((spinTime * 1000) / 15);
                BowlerTypes.objects[7].animate(spinTime);
                BowlerTypes.objects[8].animate(spinTime);
                {
                    float angles[] = new float[4];
                    BowlerTypes.world.getActiveCamera().getOrientation(angles);
                    // The angle becomes -15 degrees per spin step, keeping the camera's axis.
                    // Example: spin 2 gives -30.
                    angles[0] = -15.0f*player.spin;
                    BowlerTypes.objects[9].setOrientation(angles[0], angles[1], angles[2], angles[3]);
                }
            } else if (state == 3) {
                // The aim marker animates from lane time, and the height meter from the current
                // height.
                BowlerTypes.objects[0].animate((int)(lane.now - lane.startTime));
                BowlerTypes.objects[1].animate(height);
            } else if (state == 2) {
            }
            
            lane.drawScene(g, now);
            // The prompt is drawn only while a score screen is active, and for ScoreScreen2 only
            // when showMessage is set or its frame is below 2.
            if (message != null && 
                (ScoreScreen.instance != null || 
                 ScoreScreen2.current != null && 
                 (showMessage || ScoreScreen2.current.frame < 2))) {
                // Centred horizontally, four font heights above the bottom.
                int x = (240 - font.stringWidth(message))/2;
                int y = 320 - font.getHeight()*4;
                
                g.setFont(font);
                g.drawString(message, x, y, 0);
            }
        }
        lane.paintOverlay(g);
    }
    
    public boolean onEnter(int id) {
        now = System.currentTimeMillis();
        lastTick = now;
        state = 2;
        
        // Example: level 0 gives height speed 20 + 5 = 25 and power speed 20; level 2 gives 80 and
        // 60; a male bowler adds 20 to the height speed.
        speedHeight = 20 + 30*SetupScreen.levelIndex;
        speedPower = 20 + 20*SetupScreen.levelIndex;
        power = 500;
        
        if (player.male) {
            speedHeight += 20;
        }
        if (SetupScreen.levelIndex == 0) {
            speedHeight += 5;
        }
        
        // Resets the camera, marker and meter positions that sideways steps move.
        BowlerTypes.animNodes[3].camera.setTranslation(0, 0, 0);
        BowlerTypes.objects[6].setTranslation(0, 0, 0);
        BowlerTypes.objects[2].setTranslation(-0.1f, 21, 0);
        setState(0);
        
        return true;
    }
    
    

    /**
     * position is kept within 0..17. Each step moves bowler, meter and marker 0.05 units and the
     * camera 0.05 the opposite way, so the view stays steady.
     */
    public boolean onKeyPressed(int key) {
        // Becomes true only when fire leaves the spin stage, because setState returns true only
        // for 6.
        boolean changed = false;
        if ((key & GameCanvas.LEFT_PRESSED) != 0) {
            if (state == 2) {
                if (player.position > 0) {
                    player.position--;
                    BowlerTypes.objects[6].translate(0.05f, 0, 0);
                    BowlerTypes.objects[2].translate(0.05f, 0, 0);
                    BowlerTypes.animNodes[3].camera.translate(-0.05f, 0, 0);

                    player.root.translate(0.05f, 0, 0);
                }
            } else if (state == 4) { 
                // Spin stops at -4, since it only decreases from -3 or above.
                if (player.spin >= -3) {
                    player.spin--;
                }
            }
        }
        if ((key & GameCanvas.RIGHT_PRESSED) != 0) {
            if (state == 2) {
                if (player.position < 17) {
                    player.position++;
                    BowlerTypes.objects[6].translate(-0.05f, 0, 0);
                    BowlerTypes.objects[2].translate(-0.05f, 0, 0);
                    BowlerTypes.animNodes[3].camera.translate(0.05f, 0, 0);
                   
                    player.root.translate(-0.05f, 0, 0);
                }
            } else if (state == 4) {
                    // Spin stops at 4 on this side.
                    if (player.spin <= 3) {
                        player.spin++;
                    }
            }
        }
        if ((key & GameCanvas.FIRE_PRESSED) != 0) {
            switch (state) {
            case 5:
                BowlerTypes.objects[2].setRenderingEnable(false);
                // The power chosen on the meter becomes the bowler's throw power.
                player.throwPower = savedPower;
                changed = setState(3);
                break;
            case 3:
                {
                    float trans[] = new float[3];
                    BowlerTypes.objects[1].getTranslation(trans);
                    // The height marker's x position becomes the throw's posX, with posY fixed at
                    // 6.5.
                    player.posX = trans[0];
                    player.posY = 6.5f;
                    BowlerTypes.objects[0].setRenderingEnable(false);
                    BowlerTypes.objects[1].setRenderingEnable(false);
                    changed = setState(4);
                    break;
                }
            case 2:
                this.state = 3;
                BowlerTypes.objects[6].setRenderingEnable(false);
                changed = setState(5);
                break;
            case 4:
                BowlerTypes.objects[6].setRenderingEnable(false);
                BowlerTypes.objects[1].setRenderingEnable(false);
                BowlerTypes.objects[7].setRenderingEnable(false);
                BowlerTypes.objects[8].setRenderingEnable(false);
                BowlerTypes.objects[9].setRenderingEnable(false);
                changed = setState(6);
                break;
            }
        }
        return changed;
    }
    
    private boolean setState(int state) {
        boolean thrown = false;
        
        // Each stage change clears the prompt; stages that need one set it below.
        message = null;
        this.state = state;
        switch (this.state) {
        case 0: 
            player.playAnimation(1, null);
            lane.setState(0);
            // The intro plays on node 0 with this screen as listener, so onFinish sees its end.
            BowlerTypes.animNodes[0].play(0, System.currentTimeMillis(), this);
            BowlerTypes.animNodes[0].setTime(0);
            break;
        case 2:
            BowlerTypes.objects[6].setRenderingEnable(true);
            BowlerTypes.objects[0].setRenderingEnable(false);
            BowlerTypes.objects[1].setRenderingEnable(false);
            player.playAnimation(0, lane);
            lane.setState(1);
            message = StringTable.getMessage(53);
            break;
        case 3:
            BowlerTypes.objects[6].setRenderingEnable(true);

            lane.setState(2);
            // Level 0 uses a narrower range, 133..933 instead of 0..1066, and the meter starts at
            // its minimum.
            if (SetupScreen.levelIndex == 0) {
                minHeight = 133;
                maxHeight = 933;
            } else {
               minHeight = 0;
               maxHeight = 1066;
            }
            height = minHeight;
            BowlerTypes.objects[0].setRenderingEnable(true);
            BowlerTypes.objects[1].animate(height);
            BowlerTypes.objects[1].setRenderingEnable(true);
            message = StringTable.getMessage(55);
            break;
        case 4:
            lane.setState(2);
            BowlerTypes.objects[1].setRenderingEnable(true);
            BowlerTypes.objects[7].setRenderingEnable(true);
            BowlerTypes.objects[8].setRenderingEnable(true);
            BowlerTypes.objects[9].setRenderingEnable(true);
            message = StringTable.getMessage(56);
            break;
        case 5:
            // The power meter restarts at 250, rising.
            powerValue = 250;
            player.playAnimation(0, lane);
            lane.setState(3);
            BowlerTypes.objects[2].setRenderingEnable(true);

            forward = true;
            message = StringTable.getMessage(54);
            break;
        case 6:
            // Final nudge of the bowler before the throw is reported.
            player.root.translate(0.3f, 0, 0);
            thrown = true;
            break;
        }
        return thrown;
    }

    public void onFinish(int id) {
        // Only the intro's end matters; finish events in other states are ignored.
        if (state == 0) {
            state = 1;
        }
    }
    
    public void onTick(int id) { 
    }
    
}
