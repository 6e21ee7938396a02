/*
 * Plain holder for an M3G world, its root group and object, and eight animated-node slots.
 */
package bowling;

import javax.microedition.m3g.Group;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.World;

class SceneGraph {
    public World world = null;
    public Group root = null;
    public Object3D rootObject = null;
    
    public AnimatedNode[] nodes = new AnimatedNode[8];
}
