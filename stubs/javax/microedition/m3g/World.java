// Stand-in for the Mobile 3D Graphics API (JSR 184): it keeps scene state but renders nothing and reads no scene data.
package javax.microedition.m3g;

/** The root group of a scene. */
public interface World extends Group {
    Camera getActiveCamera();
    void setActiveCamera(Camera camera);
}
