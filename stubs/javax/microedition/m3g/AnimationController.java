// Stand-in for the Mobile 3D Graphics API (JSR 184): it keeps scene state but renders nothing and reads no scene data.
package javax.microedition.m3g;

/** Controls the timing and weight of animation tracks. */
public interface AnimationController extends Object3D {
    float getWeight();
    void setWeight(float weight);
    void setActiveInterval(int start, int end);
    void setPosition(float sequenceTime, int worldTime);
}
