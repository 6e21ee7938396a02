/*
 * Prepares an automatic shot when entered: resets the bowler, picks a random start position,
 * sideways offset and throw power, then aims at a standing pin or, in the last frame, at a fixed
 * point. Aim error shrinks as SetupScreen.levelIndex rises; the screen draws nothing and reports
 * itself finished at once.
 */
package bowling;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

public class ShotSetup extends Screen {
	Bowler bowler;
	boolean[] pinStanding;
	BowlerTypes lane;
	boolean lastFrame;
	static Random random = new Random();

	public ShotSetup(Bowler bowler, boolean last, boolean[] standing, BowlerTypes lane) {
		super(1);
		this.bowler = bowler;
		pinStanding = standing;
		this.lane = lane;
		lastFrame = last;
	}

	public void onPaint(Graphics g) {
		
	}

	public boolean onEnter(int id) {
		if ( bowler != null ) {
			bowler.reset();
			// rx is 0 to 3. That gives a position of 9 down to 6 and a sideways offset of 0.25 to
			// 0.40.
			int rx = random.nextInt() & 3;
			bowler.position = 9 - rx;
			bowler.root.translate(0.300f+0.05f*( rx - 1 ),0,0);
			rx = random.nextInt();
			// The throw power ranges from 195 to 450.
			bowler.throwPower = 450-(rx & 255);
			bowler.spin = 0;
			if ( !lastFrame ) {
				// Aims at the lowest-numbered standing pin; if none stands, posX and posY are not
				// set here.
				for ( int i = 0; i < 10; ++i ) {
					if ( pinStanding[i] ) {
						float fnX = lane.pinX(i+1);
						float fnY = lane.pinY(i+1);
						rx = random.nextInt();
						// The error is (rx & 15) - 8, from -8 to 7, over 100 * (level + 1): at
						// level 0 up to 0.08 either way, at level 1 half that.
						fnX += ((rx & 15) - 8)/(100.0f*(SetupScreen.levelIndex+1));
						bowler.posX = fnX;
						bowler.posY = fnY;
						break;
					}
				}
	        } else {
				rx = random.nextInt();
				float fnX = -0.1524f;
				// The error runs from -31 to 32 over 100 * (2 * level + 1): at level 0 from -0.31
				// to 0.32 around -0.1524.
				fnX += ((rx & 63) - 31)/(100.0f*(2*SetupScreen.levelIndex+1));
				bowler.posX = fnX;
				bowler.posY = 0.000f;
			}
		}
		return false;
	}

	public boolean isFinished() {
		return true;
	}

	public boolean onKeyPressed(int key) {
		return false;
	}
}
