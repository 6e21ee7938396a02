// Stand-in for the Mobile 3D Graphics API (JSR 184): it keeps scene state but renders nothing and reads no scene data.
package javax.microedition.m3g;

/** A scene graph node. */
public interface Node extends Transformable {
    void setRenderingEnable(boolean enable);
    Node getParent();
}
