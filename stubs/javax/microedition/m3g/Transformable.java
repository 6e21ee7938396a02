// Stand-in for the Mobile 3D Graphics API (JSR 184): it keeps scene state but renders nothing and reads no scene data.
package javax.microedition.m3g;

/** An object with a translation and an orientation. */
public interface Transformable extends Object3D {
    void setTranslation(float tx, float ty, float tz);
    void translate(float tx, float ty, float tz);
    void getTranslation(float[] xyz);
    void getOrientation(float[] angleAxis);
    void setOrientation(float angle, float ax, float ay, float az);
}
