package bowling;

/**
 * One frame of a bowler's score card. firstBall -2 marks a strike, secondBall -1 a spare (-2 a
 * strike in the bonus frame), -3 a ball not yet thrown; score is the running total, negative
 * until the frame is bowled.
 */
public class SelectionState {
	public int firstBall = -3;
	public int secondBall = -3;
	public int score = -1;
}
