package bowling;

import javax.microedition.m3g.AnimationController;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.World;
import privetia.animation.AnimationListener;
import privetia.animation.AnimationPlayer;

/**
 * A node of the lane scene with an animation of its own and the camera that rides on it. Its
 * node, camera and controller have the user IDs id, id + 1 and id + 2.
 */
public class AnimatedNode {
	public Node node;
	public Camera camera;
	/** When the animation started; setTime plays it from here. */
	public long startTime = 0;
	private AnimationPlayer player = new AnimationPlayer(null);

	public AnimatedNode(World world, int id) {
		node = (Node)world.find(id);
		camera = (Camera)node.find(id + 1);
		player.addPlayer((AnimationController)node.find(id + 2), node);
	}

	/**
	 * Plays animation id from its start at time, telling listener when it ends.
	 */
	public void play(int id, long time, AnimationListener listener) {
		player.setListener(listener);
		player.stop(id);
		player.play(id);
		startTime = time;
	}

	/**
	 * Shows the animation as it stands at time; a time before the start shows its first pose.
	 */
	public void setTime(long time) {
		int elapsed = time > startTime ? (int)(time - startTime) : 0;
		player.tick(elapsed);
		node.animate(elapsed);
	}
}
