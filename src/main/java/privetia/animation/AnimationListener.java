package privetia.animation;

/**
 * The interface to implement or register to receive animation events.
 * 
 * @see AnimationPlayer#setListener(AnimationListener)
 */
public interface AnimationListener {
    /**
     * Called by the <CODE>advance</CODE> method to inform the implementor that it should trigger handling for a
     * currently active event
     * 
     * @param time the event's time
     */
    void onTick(int time);
    
    /**
     * Called by the <CODE>advance</CODE> method to inform the implementor that the current animation is finished.
     * 
     * @param time the time the animation finished
     */
    void onFinish(int time);
}
