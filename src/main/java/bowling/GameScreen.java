package bowling;

/**
 * Holds a tournament: its two bowlers, the score screen of its game and the layout of its table.
 */
public class GameScreen {
	public static GameScreen current = null;

	public Bowler[] players;
	public ScoreScreen2 model;
	public int rows;
	public int columns;
	public int[] xOffsets = new int[3];
	public int[] yOffsets;
	public int[] sizes;

	public GameScreen(Bowler player1, Bowler player2, int rows) {
		current = this;
		players = new Bowler[] { player1, player2 };
		this.rows = rows;
		yOffsets = new int[rows];
		sizes = new int[rows];
		model = new ScoreScreen2(player1, player2, this);
	}
}
