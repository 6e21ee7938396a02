/*
 * Plays the startup splash sequence as a state machine of six states: optional distributor logos
 * (0 and 1), a loading screen (2), a message with a logo (3), a multi-string text page with a logo
 * (4) and an animated 3D splash (5). loadState swaps in each state's images, strings or scene and
 * resets frameTimer. isFinished counts frameTimer down once per call and moves to the next state
 * at zero, and onPaint draws whatever the current state holds. The loading screen holds until
 * setPhase raises phase to 2, so the midlet must call setPhase once its startup loading is done.
 */
package bowling;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.World;
import privetia.stringtable.StringTable;

public class IntroScreen2 extends Screen {
	/**
	 * Counts down once per isFinished call; loadState sets it to 59, or 50 for the 3D state, and
	 * the state advances when it reaches zero.
	 */
	private int frameTimer = 20;
	private Image logoImage = null;
	private String[] messages;
	private String[] altMessages;
	/**
	 * The id given to onEnter; 1 makes the timer's expiry exit the midlet instead of advancing.
	 */
	private int exitFlag;
	private int state = 0;
	/**
	 * Only a phase of 2 or more lets the sequence leave state 2; the midlet raises it through
	 * setPhase as its loading progresses.
	 */
	private int phase = 0;
	protected World scene = null;
	protected long startTime = 0;
	protected Graphics3D renderer;
	protected static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	
	public IntroScreen2() {
		super(0);
	}

	public boolean onKeyPressed(int key) {
		return false;
	}
	
	private void drawLogo(Graphics g, int y) {
		if ( logoImage != null ) {
			// The logo sits one font line below the given y.
			y += font.getHeight();
			int x = (240 - logoImage.getWidth())/2;
			g.drawImage(logoImage, x, y, 0);
		}
	}

	public void onPaint(Graphics g) {
		switch( state ) {
		case 0:
		case 1:
			// Distributor logos are drawn only in that distributor's build; other builds paint
			// nothing in states 0 and 1.
			if ( !tBowlingMidlet.instance.isKongzhong ) {
				break;
			}
			g.setColor(0x00ffffff);
            if ( logoImage != null ) {
    			g.fillRect(0,0,240,320);
    			int x = (240 - logoImage.getWidth())/2;
    			int y = (320 - logoImage.getHeight())/2;
    			g.drawImage(logoImage, x, y, 0);
	        }
			break;
		case 2:
			g.setColor(0);
			g.fillRect(0,0,240,320);
			final int margin = 10;
			// With -1 the logo block is centred vertically, and y comes back as its bottom edge,
			// where the message starts.
			int y = tBowlingMidlet.drawLogos(g, -1);
			g.setColor(0xffffff);
			if ( messages != null && messages[0] != null ) {
				TextPage.drawWrapped(g,messages,font,margin,y,2,-1);
			}
			g.setColor(0xff0000);
			// The progress bar grows 3 pixels per tick: its width is (59 - frameTimer) * 3, so at
			// frameTimer 39 it is 60 pixels and at 0 it reaches 177.
			g.fillRect(margin, y+font.getHeight()+2, (59-frameTimer)*6/2, 5);
			break;
		case 3:
			g.setColor(0);
			g.fillRect(0,0,240,320);
			g.setColor(0xffffff);
			// A partial load can leave the logo unloaded; the message then shows alone.
			int x = (logoImage == null) ? 10 : (240 - logoImage.getWidth())/2;
			// Centres the logo plus two text lines: with a 100-pixel logo and a 16-pixel font, y =
			// (320 - 132) / 2 = 94.
			y = (320 - ((logoImage == null ? 0 : logoImage.getHeight()) + 2*font.getHeight()))/2;
			y = TextPage.drawWrapped(g,messages,font,x,y,2,-1);
			y += font.getHeight();
			if ( logoImage != null ) {
				g.drawImage(logoImage, x, y, 0);
			}
			break;
		case 4:
			int textAlign = 0;
			// For frameTimer from 0 to 59 the quotient is 0 or 1, so scrollAmount is 0 or -1 and
			// the clamp below brings it to 0.
			int scrollAmount = textAlign - frameTimer/59;
			if ( scrollAmount > textAlign+2 ) {
				scrollAmount = textAlign+2;
			}
			if ( scrollAmount < 0 ) {
				scrollAmount = 0;
			}
			g.setColor(0);
			g.fillRect(0,0,240,320);
			g.setColor(0xffffff);
			if ( scrollAmount == 0 ) {
				// A null Graphics only yields the text's height, which centres the text; with a
				// logo present the text is instead put near the top so the logo fits below it.
				y = TextPage.drawWrapped(null,messages,font,10,0,2,-1);
				y = (320 - y)/2;
			    if ( textAlign == scrollAmount && logoImage != null ) {
                    y = 2;
                }
				y = TextPage.drawWrapped(g,messages,font,10,y,2,-1);
				if ( textAlign == scrollAmount ) {
					drawLogo(g, y);
				}
			} else if ( scrollAmount == 1 ) {
				drawLogo(g, 80);
			} else {
				drawLogo(g, 80);
			}
			break;
		case 5:
			if ( scene != null ) {
				// The scene is animated by the milliseconds elapsed since loadState(5) started it.
				int time = (int)(System.currentTimeMillis() - startTime);
             	scene.animate(time);
                if ( renderer != null ) {
                    renderer.bindTarget(g);
                    renderer.render(scene);
                    renderer.releaseTarget();
                }
			}
			break;
		}
	}

	/**
	 * Each entry resets bowler selection. Entered as 1 it jumps to state 4 with phase 2 and the id
	 * is remembered in exitFlag, so the midlet exits when that state's timer runs out. Other ids
	 * restart the sequence.
	 */
	public boolean onEnter(int id) {
		exitFlag = id;
		BowlerTypes.reset();
		BowlerTypes.selected = null;
	    BowlerTypes.pending = null;
		if ( id == 1 ) {
			loadState(4);
			phase = 2;
		} else {
            if ( tBowlingMidlet.instance.isKongzhong ) 
                loadState(0);
            else
                loadState(2);
		}
		return true;
	}
	
	public boolean isFinished() {
		frameTimer -= 1;
		if ( frameTimer <= 0 ) {
			if ( exitFlag == 1 ) {
                tBowlingMidlet.exit();
            } else if ( state < 2 || phase >= 2 ) {
                // A false return, past state 5 or after a load that left nothing, ends the intro.
                if ( !loadState(state+1) ) {
    				return true;
    			}
    		}
		}
		return false;
	}
	
	public void setPhase(int phase) {
		// If the loading screen is already showing, its message is loaded here, because
		// loadState(2) loads it only when phase was already above 0.
		if ( state == 2 ) {
			messages = new String[1];
			messages[0] = StringTable.getMessage(45);
		}
		this.phase = phase;
	}
	
	// Loads the resources of the given intro state; fails past the last state or when nothing could be loaded.
	private boolean loadState(int state) {
		// Set before the range check, so even a failed call leaves a fresh timer.
		frameTimer = 59;
		if ( state >= 6 )
			return false;
		logoImage = null;
		messages = null;
		try
		{
            switch ( state ) {
            case 0:
                if ( tBowlingMidlet.instance.isKongzhong ) {
                    logoImage = Image.createImage("/bowling/content/monternet.png");
                }
                break;
			case 1:
				if ( tBowlingMidlet.instance.isKongzhong ) {
					logoImage = Image.createImage("/bowling/content/COTA.png");
				}
				break;
			case 2:
				tBowlingMidlet.loadLogos();
				if ( phase > 0 ) {
					messages = new String[1];
					messages[0] = StringTable.getMessage(45);
				}
				break;
			case 3:
				messages = new String[1];
				messages[0] = StringTable.getMessage(141);
				logoImage = Image.createImage("/bowling/content/Vir2.png");
				break;
            case 4:
                messages = TextPage.loadStrings(144,149);
                altMessages = null;
                logoImage = Image.createImage("/bowling/content/esrb.png");
                break;
			case 5:
				renderer = Graphics3D.getInstance();		
				// Loader.load returns every root object in the file; the first is taken as the
				// World.
				scene = (World)Loader.load("/bowling/content/swerve_splash.m3g")[0];
				startTime = System.currentTimeMillis();
				frameTimer = 50;
				break;
			}
			// The state changes only after its resources load, so a state whose loading threw is
			// never shown unless the catch below keeps a partial load.
			this.state = state;
			return true;
		}
		catch ( Exception e )
		{
			// A load that failed after the message or image was already set still counts as
			// entered.
			if ( logoImage != null || messages != null ) {
				this.state = state;
				return true;
			}
			System.out.println("initialization failure");
			return false;
		}
		
	}
}
