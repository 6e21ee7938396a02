// Stand-in for the Mobile 3D Graphics API (JSR 184): it keeps scene state but renders nothing and reads no scene data.
package javax.microedition.m3g;

/** Base of every scene object. */
public interface Object3D {
    Object3D find(int userID);
    int animate(int time);
    Object3D duplicate();
    int getAnimationTrackCount();
    AnimationTrack getAnimationTrack(int index);
}
