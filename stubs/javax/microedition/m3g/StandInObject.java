// Stand-in for the Mobile 3D Graphics API (JSR 184): it keeps scene state but renders nothing and reads no scene data.
package javax.microedition.m3g;

import java.util.Vector;

/** One object that plays every scene role; made-up objects are their own animation track. */
public class StandInObject implements World, Camera, Mesh, Appearance,
        AnimationController, AnimationTrack, KeyframeSequence {
    private final int userID;
    private final boolean madeUp;
    private final float[] translation = new float[3];
    private final float[] orientation = { 0, 0, 0, 1 };
    private boolean renderingEnabled = true;
    private Node parent;
    private final Vector children = new Vector();
    private float weight = 1;
    private int intervalStart;
    private int intervalEnd;
    private float position;
    private final Appearance[] appearances = new Appearance[1];
    private Camera activeCamera;

    public StandInObject(int userID, boolean madeUp) {
        this.userID = userID;
        this.madeUp = madeUp;
    }

    public Object3D find(int userID) {
        Object3D found = search(userID);
        // When no object in this subtree has the ID, this stub makes a new object with that ID,
        // adds it as a child and returns it; JSR 184 returns null instead.
        if (found == null) {
            found = new StandInObject(userID, true);
            addChild((Node) found);
        }
        return found;
    }

    private Object3D search(int id) {
        if (userID == id) {
            return this;
        }
        for (int i = 0; i < children.size(); i++) {
            Object3D found = ((StandInObject) children.elementAt(i)).search(id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public int animate(int time) {
        // This stub applies no animation and always returns 0; in JSR 184, animate updates
        // animated properties and returns a validity interval.
        return 0;
    }

    public Object3D duplicate() {
        StandInObject copy = new StandInObject(userID, madeUp);
        System.arraycopy(translation, 0, copy.translation, 0, 3);
        System.arraycopy(orientation, 0, copy.orientation, 0, 4);
        copy.renderingEnabled = renderingEnabled;
        copy.weight = weight;
        System.arraycopy(appearances, 0, copy.appearances, 0, appearances.length);
        for (int i = 0; i < children.size(); i++) {
            copy.addChild((Node) getChild(i).duplicate());
        }
        return copy;
    }

    public int getAnimationTrackCount() {
        return madeUp ? 1 : 0;
    }

    public AnimationTrack getAnimationTrack(int index) {
        if (!madeUp || index != 0) {
            throw new IndexOutOfBoundsException("no track " + index);
        }
        return this;
    }

    public void setTranslation(float tx, float ty, float tz) {
        translation[0] = tx;
        translation[1] = ty;
        translation[2] = tz;
    }

    public void translate(float tx, float ty, float tz) {
        translation[0] += tx;
        translation[1] += ty;
        translation[2] += tz;
    }

    public void getTranslation(float[] xyz) {
        System.arraycopy(translation, 0, xyz, 0, 3);
    }

    public void getOrientation(float[] angleAxis) {
        System.arraycopy(orientation, 0, angleAxis, 0, 4);
    }

    public void setOrientation(float angle, float ax, float ay, float az) {
        orientation[0] = angle;
        orientation[1] = ax;
        orientation[2] = ay;
        orientation[3] = az;
    }

    public void setRenderingEnable(boolean enable) {
        renderingEnabled = enable;
    }

    public Node getParent() {
        return parent;
    }

    public void addChild(Node child) {
        if (child == null || child == this || child.getParent() != null) {
            throw new IllegalArgumentException("bad child");
        }
        children.addElement(child);
        if (child instanceof StandInObject) {
            ((StandInObject) child).parent = this;
        }
    }

    public void removeChild(Node child) {
        if (children.removeElement(child) && child instanceof StandInObject) {
            ((StandInObject) child).parent = null;
        }
    }

    public int getChildCount() {
        return children.size();
    }

    public Node getChild(int index) {
        return (Node) children.elementAt(index);
    }

    public Camera getActiveCamera() {
        return activeCamera;
    }

    public void setActiveCamera(Camera camera) {
        activeCamera = camera;
    }

    public int getSubmeshCount() {
        return appearances.length;
    }

    public Appearance getAppearance(int index) {
        return appearances[index];
    }

    public void setAppearance(int index, Appearance appearance) {
        appearances[index] = appearance;
    }

    public float getWeight() {
        return weight;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public void setActiveInterval(int start, int end) {
        intervalStart = start;
        intervalEnd = end;
    }

    public void setPosition(float sequenceTime, int worldTime) {
        // The worldTime argument is ignored here; JSR 184 also records it as the reference world
        // time.
        position = sequenceTime;
    }

    public AnimationController getController() {
        return this;
    }

    public KeyframeSequence getKeyframeSequence() {
        return this;
    }

    public int getDuration() {
        // This is a fixed value here rather than a duration the sequence was given.
        return 1000;
    }
}
