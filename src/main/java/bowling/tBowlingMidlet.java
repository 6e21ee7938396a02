/*
 * Runs the game as a MIDlet. The constructor reads deployment properties, and the first startApp
 * builds the game engine, picks a locale, shows the intro and loads the string bundle; on success
 * it sets up saving, sound, bowlers and the main menu while advancing the intro's phase. Later
 * startApp and pauseApp calls only show or hide the engine, and appState keeps each lifecycle step
 * from repeating. Logo images are static and loaded lazily for the intro's loading screen, and
 * exit tears everything down.
 */
package bowling;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import privetia.stringtable.StringTable;

public class tBowlingMidlet extends MIDlet implements Resources {
	public static tBowlingMidlet instance;
	public static GameEngine screenManager;
	private static Image logoImage = null;
	private static Image logoTextImage = null;
	public static Image circleScreen = null;
	public static Image loadingImage = null;
	private static String locale = null;

	public final boolean isAsiaRegion;
    public final boolean isKongzhong;
	public final boolean showVersionExtra;

	/**
	 * 0 new, 1 started, 2 paused, 3 destroyed; each lifecycle method returns early if already in
	 * its state.
	 */
	private int appState = 0;

	public tBowlingMidlet() {
		instance = this;
		// Calling equals on the literal makes an absent property, for which getAppProperty returns
		// null, read as false.
		isAsiaRegion = "asia".equals(getAppProperty("Region"));
		isKongzhong = "kongzhong".equals(getAppProperty("Distributor"));
		showVersionExtra = "true".equals(getAppProperty("Version-Extra"));
	}

	public void startApp() {
		if (appState != 1) {
			appState = 1;
			if (screenManager == null) {
				ResourceManager.initialize();
				Display display = Display.getDisplay(this);
				screenManager = new GameEngine(display, 67);
                locale = System.getProperty("microedition.locale");
                // A phone may report no locale; it then reads as the default "en-us".
                locale = (locale == null) ? "en-us" : locale.toLowerCase();
                
				// Asia-region builds fall back to English unless the phone is set to simplified Chinese.
				if ( !locale.equals("zh-cn") && isAsiaRegion ) {
					locale = "en";
				}
					
				IntroScreen2 intro = new IntroScreen2();
				screenManager.pushScreen(0, intro);
                if (StringTable.loadBundle(tBowlingMidlet.class, locale, 172, "/bowling/content/messages")) {
					// Phase 1 lets the intro show its loading message now that strings exist;
					// phase 2 below lets it move on.
					intro.setPhase(1);
					new SaveManager();
					new SoundManager();
					Bowler.loadAll();
					BowlerTypes.initialize();
					ScoreScreen2.current = null;
					ScoreScreen.instance = null;
					try {
						circleScreen = Image.createImage("/bowling/content/circle_screen.png");
					} catch (Exception e) {
					} // screen is not required.
					screenManager.pushScreen(2, new MainMenu(2));
					intro.setPhase(2);
				} else {
					System.out.println(" Unable to open string file!!!!");
					exit();
				}
			} else {
				// Resuming after a pause reuses the engine built on the first start.
				screenManager.onShow();
			}
		}
	}

	public void pauseApp() {
		if (appState != 2) {
			appState = 2;
			if (screenManager != null) {
				screenManager.onHide();
			}
		}
	}

	public static void resetToMenu() {
		SaveManager.instance.save();
		screenManager.clearScreens();
		screenManager.pushScreen(1, new IntroScreen2());
	}

	public static void loadLogos() {
		if ( logoImage == null ) {
			// locale is set by the first startApp, so this may only run after it.
			int dash = locale.indexOf('-');
			String l2 = locale;
			if ( -1 != dash ) {
				l2 = locale.substring(0,dash);
			}
			String name = "/bowling/content/xtreme logo.png";
			try {
				logoImage = Image.createImage(name);
			} catch ( Exception e ) {
				System.out.println("Can't load AMF logo");
			}
			
			// Tries the full locale first, then only the language before the dash: for zh-cn,
			// zh-cn-logotext.png and then zh-logotext.png.
			name = "/bowling/content/" + locale + "-logotext.png";
			try {
				logoTextImage = Image.createImage(name);
			} catch ( Exception e ) {
				logoTextImage = null;
			}
			if ( logoTextImage == null ) {
				name = "/bowling/content/" + l2 + "-logotext.png";
				try {
					logoTextImage = Image.createImage(name);
				} catch ( Exception e ) {
					logoTextImage = null;
				}
			}
		}
	}
	
	public static int drawLogos(Graphics g, int alignY) {
		int screenWidth = 240;
		int screenHeight = 320;
        int y = alignY;
		if ( logoImage == null ) {
			loadLogos();
		}
		if ( logoImage != null ) {
			int h = logoImage.getHeight();
			// A negative alignY centres the logo vertically; otherwise alignY is the logo's top.
			if ( alignY < 0 ) {
				if ( logoImage != null ) {
					y = (screenHeight - h)/2;
				}
			}
			int x = (240 - logoImage.getWidth())/2;
			g.drawImage(logoImage, x, y, 0);
			int textX = screenWidth/2;
            y += h;
			if ( logoTextImage != null ) {
                // Right-aligns the text image with the logo's right edge, with its bottom on the
                // logo's bottom.
                textX += logoImage.getWidth()/2;
                textX -= logoTextImage.getWidth();
				g.drawImage(logoTextImage, textX, y - logoTextImage.getHeight(), 0);
			}
		}
        // The logo's bottom edge, or alignY unchanged when no logo could be loaded.
        return y;
	}

	public static int logoHeight(int textHeight) {
		int rval = textHeight;
		if ( logoImage != null ) {
			rval += logoImage.getHeight();
		}
		return rval;
	}

	public void destroyApp(boolean unconditional) {
		if (appState != 3) {
			appState = 3;
			screenManager.stop();
			ResourceManager.release();
		}
	}

	public static void exit() {
		instance.destroyApp(true);
		instance.notifyDestroyed();
		// Cleared last, after the MIDlet has been told it is destroyed; nothing may use instance
		// after this.
		instance = null;
	}
}
