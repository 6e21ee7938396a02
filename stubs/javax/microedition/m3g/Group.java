// Stand-in for the Mobile 3D Graphics API (JSR 184): it keeps scene state but renders nothing and reads no scene data.
package javax.microedition.m3g;

/** A node holding child nodes. */
public interface Group extends Node {
    void addChild(Node child);
    void removeChild(Node child);
    int getChildCount();
    Node getChild(int index);
}
