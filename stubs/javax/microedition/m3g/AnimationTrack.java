// Stand-in for the Mobile 3D Graphics API (JSR 184): it keeps scene state but renders nothing and reads no scene data.
package javax.microedition.m3g;

/** Binds a keyframe sequence to a controller. */
public interface AnimationTrack extends Object3D {
    AnimationController getController();
    KeyframeSequence getKeyframeSequence();
}
