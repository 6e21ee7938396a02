package bowling;

/**
 * Only its static instance is used; it stays null.
 */
public class ScoreScreen {
	public static ScoreScreen instance = null;
}
