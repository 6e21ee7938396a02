package bowling;

/**
 * Frees the statics that hold loaded scenes, models, images and the engine, so that a later start
 * in the same VM builds everything afresh.
 */
public class ResourceManager {

	public static void initialize() {
		release();
	}

	public static void release() {
		tBowlingMidlet.screenManager = null;
		tBowlingMidlet.circleScreen = null;
		tBowlingMidlet.loadingImage = null;
		Bowler.playerCount = 0;
		BowlerTypes.reset();
		BowlerTypes.selected = null;
		BowlerTypes.pending = null;
		ScoreScreen2.current = null;
		GameScreen.current = null;
		SetupScreen.current = null;
		SaveManager.instance = null;
		SoundManager.instance = null;
		System.gc();
	}
}
