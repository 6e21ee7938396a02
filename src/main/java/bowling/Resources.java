package bowling;

import javax.microedition.lcdui.Font;

/**
 * Shared fonts and the animation-controller user IDs of the bowler models.
 */
public interface Resources {
	Font menuFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
	Font defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	/** Animations 0 to 7 of the male model. */
	int[] maleAnimations = { 410233761, 410233762, 410233763, 410233764, 410233765, 410233766, 410233767, 410233768 };
	/** Animations 0 to 7 of the female model. */
	int[] femaleAnimations = { 527118401, 527118402, 527118403, 527118404, 527118405, 527118406, 527118407, 527118408 };
}
