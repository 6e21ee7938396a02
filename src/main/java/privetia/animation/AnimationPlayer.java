package privetia.animation;

import java.util.Vector;

import javax.microedition.m3g.AnimationController;
import javax.microedition.m3g.AnimationTrack;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Node;

/**
 * <CODE>AnimationPlayer</CODE> is a helper to be used for reliable animation playback.
 * <P>
 * <CODE>AnimationPlayer</CODE> accepts <CODE>AnimationController</CODE>s, provided with an attached
 * <CODE>AnimationTrack</CODE>, and allows them to be identified via an internal ID system. This ID is used to play(),
 * stop() and rewindToEnd() the animation.
 */
public class AnimationPlayer {
    /**
     * A player's ID is its index in this Vector. Players are never removed, so IDs stay valid.
     */
    private Vector players; 
    /**
     * Read at each event, so setListener also affects running animations.
     */
    private AnimationListener listener;
    
    /**
     * Playback state for one controller. playing and looping are 0/1 flags, and position is in
     * keyframe-sequence time.
     */
    private class Player {
        private AnimationController controller;
        private int position;
        private int lastTime;
        private int duration;
        private int threshold = 0;
        private int playing;
        private int looping;
        private float weight;
        
        Player(AnimationController c, Node node) {
            controller = c;
            lastTime = 0;
            position = 0;
            duration = 0;
            playing = 0;
            looping = 0;
            // The original weight is kept so play() can restore it after stop() zeroes it.
            weight = c.getWeight();
            // The controller is active only at world time 0 until advance sets an interval at the
            // current time.
            c.setActiveInterval(0, 1);
            computeDuration(node);
        }

        public void advance(int time) {
            if (playing == 1) {
                if (position < duration) {
                    // onTick fires once, on the first advance where position has reached
                    // threshold, and is then disarmed. A threshold of 0 never fires.
                    if (threshold > 0 && position >= threshold) {
                        listener.onTick(time);
                        threshold = 0;
                    }
                    float delta = 0.0f;
                    // A lastTime of 0 marks the first advance after play or a loop restart, so
                    // delta is 0. For example, ticks at 1000 and 1033 show positions 0 and then
                    // 33.
                    if (lastTime != 0) {
                        delta = time - lastTime;
                    }
                    // Active only for this instant, so animating at this time shows exactly this
                    // position.
                    controller.setActiveInterval(time, time + 1);
                    controller.setPosition(position, time);
                    // Position advances after being applied, so each frame shows the position from
                    // the previous tick.
                    position = (int) (position + delta);
                    lastTime = time;
                } else {
                    // Looping restarts and reports onFinish at every loop end. A non-looping
                    // player stops holding its last frame and reports once.
                    if (looping == 1) {
                        position = 0;
                        lastTime = 0;
                    } else {
                        playing = 0;
                        controller.setActiveInterval(time, time + 1);
                        controller.setPosition(duration - 1, time);
                    }
                    listener.onFinish(time);
                }
            }
        }

        protected void setThreshold(int t) {
            threshold = t;
        }

        protected void rewindToEnd() {
            // The playing flag is not changed. A playing animation finishes on a following
            // advance.
            position = duration - 1;
            controller.setActiveInterval(duration - 1, duration);
            controller.setPosition(position, duration - 1);
        }

        /**
         * Recurses through Group children and keeps the longest keyframe sequence driven by this
         * controller. With none, duration stays 0 and the first advance reports finish.
         */
        protected void computeDuration(Node node) {
            int count = node.getAnimationTrackCount();
            for (int lcv = 0; lcv < count; lcv++) {
                AnimationTrack tr = node.getAnimationTrack(lcv);
                if (tr.getController() == controller
                        && tr.getKeyframeSequence().getDuration() > duration) {
                    duration = tr.getKeyframeSequence().getDuration();
                }
            }
            if (node instanceof Group) {
                int child = ((Group)node).getChildCount();
                for (int lcv = 0; lcv < child; lcv++) {
                    computeDuration(((Group)node).getChild(lcv));
                }
            }
        }

        public void play() {
            // Calling play() while already playing does not restart the animation.
            if (playing != 1) {
                position = 0;
                lastTime = 0;
                playing = 1;
                controller.setWeight(weight);
            }
        }

        public void stop() {
            playing = 0;
            // A zero weight removes this controller's contribution without losing the weight saved
            // for play().
            controller.setWeight(0.0f);
        }
    }

    /**
     * Creates an AnimationPlayer to be used for reliable animation playback.
     * 
     * @param l the animation listener
     */
    public AnimationPlayer(AnimationListener l) {
        listener = l;
        players = new Vector();        
    }

    /**
     * Sets the animation listener.
     * 
     * @param l the animation listener
     */
    public void setListener(AnimationListener l) {
        listener = l;
    }

    /**
     * Adds an <CODE>AnimationController</CODE>, provided with an attached <CODE>AnimationTrack</CODE>, so that it can be
     * managed by the <CODE>AnimationPlayer</CODE>.
     * 
     * @param controller the AnimationController to be used
     * @param root the root node of the scene graph containing the specified controller
     * @return the ID that is associated with the specified AnimationController
     */
    public int addPlayer(AnimationController controller, Node root) {
        players.addElement(new Player(controller, root));
        return players.size() - 1;
    }

    /**
     * Plays a previously added <CODE>AnimationController</CODE> according to the specified ID from the beginning. If
     * the <CODE>AnimationController</CODE> is already playing, nothing changes.
     * 
     * @param id the ID of the <CODE>AnimationController</CODE> that is to be played
     */
    public void play(int id) {
        // Out-of-range IDs are ignored here and in the other ID methods.
        if (id >= 0 && id < players.size()) {
            ((Player)players.elementAt(id)).play();
        }
    }

    /**
     * Stops the <CODE>AnimationController</CODE> that is associated with the specified ID, and sets the weight
     * attribute of the <CODE>AnimationController</CODE> to zero.
     * 
     * @param id the ID of the <CODE>AnimationController</CODE> that is to be stopped
     */
    public void stop(int id) {
        if (id >= 0 && id < players.size()) {
            ((Player)players.elementAt(id)).stop();
        }
    }

    /**
     * Sets the time at which onTick() callback will be sent.
     * 
     * @param id the ID of the <CODE>AnimationController</CODE>
     * @param time the triggered animation time
     */
    public void setThreshold(int id, int time) {
        if (id >= 0 && id < players.size()) {
            ((Player)players.elementAt(id)).setThreshold(time);
        }
    }

    /**
     * Checks whether any managed animation tracks are active. Any track that is active will be animated according to the
     * specified global playback time.
     * 
     * @param time the current time
     */
    public void tick(int time) {
        // Players advance in ID order, so their listener callbacks arrive in that order.
        for (int lcv = 0; lcv < players.size(); lcv++) {
            ((Player)players.elementAt(lcv)).advance(time);
        }
    }

    /**
     * Rewinds the specified animation to its end.
     * 
     * @param id the ID associated to the specified animation
     */
    public void rewind(int id) {
        if (id >= 0 && id < players.size()) {
            ((Player)players.elementAt(id)).rewindToEnd();
        }
    }
}
