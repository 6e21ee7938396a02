// Stand-in for the Mobile 3D Graphics API (JSR 184): it keeps scene state but renders nothing and reads no scene data.
package javax.microedition.m3g;

/** A node with submeshes and their appearances. */
public interface Mesh extends Node {
    int getSubmeshCount();
    Appearance getAppearance(int index);
    void setAppearance(int index, Appearance appearance);
}
