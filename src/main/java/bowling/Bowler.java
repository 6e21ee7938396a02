/*
 * Holds one player's bowler choice, scoring frames and throw settings, and drives that player's 3D
 * model and animations. loadAll must run first. It loads one M3G world and builds static tables
 * for bowlers 1 to 4: a duplicated scene node, an AnimationPlayer and a male flag for each. The
 * tables are shared by every instance. select binds an instance to one table entry and registers
 * the instance as that animator's listener. playAnimation starts a track and stores a callback,
 * updateAnimation advances it, and onTick and onFinish pass animator events on to the callback.
 */
package bowling;

import javax.microedition.lcdui.Image;
import javax.microedition.m3g.AnimationController;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.World;

import privetia.animation.AnimationListener;
import privetia.animation.AnimationPlayer;
import privetia.stringtable.StringTable;

public class Bowler implements AnimationListener {

    /*
     * Fields
     */    
    public static int playerCount = 0;
    
    /**
     * Indexed directly by bowler number 1 to 4. Slot 0 is allocated but never filled. Every
     * instance shares these entries, so two Bowlers that select the same index drive the same node
     * and animator.
     */
    private static Node[] nodes;
    private static AnimationPlayer[] animators;
    /**
     * True for bowlers 1 and 2 and false for 3 and 4. playAnimation uses it to pick frame counts.
     */
    private static boolean[] maleFlags;

    /**
     * Eleven frames, each persisted by SaveManager as firstBall, secondBall and score. When
     * frames[0].firstBall is -3, playAnimation skips the cheer sound.
     */
    public SelectionState[] frames;

    /**
     * Starts at 1, but root, ballNode and animator stay null until select runs, so reset,
     * playAnimation and attach need select first.
     */
    private int index = 1;
    public boolean male = true;
    /**
     * Read by SaveManager. A second player of type 1 is stored as kind 1 and any other type as
     * kind 2. A type of 2 also sends a two-player game to save slot 3.
     */
    public int type = 2;
    public int power = 10;
    public int position = 8;
    public float posX = 0;
    public float posY = 0;
    
    public int throwPower = 250;
    public int spin = 0;

    private AnimationPlayer animator = null;
    /**
     * The track most recently passed to playAnimation. It is stopped before the next track starts
     * and again by detach.
     */
    public int animState = 0;
    public Node root;
    public Node ballNode;
    /**
     * A one-shot callback: onFinish clears it after the first call, so it has to be supplied again
     * by each playAnimation.
     */
    AnimationListener listener = null;

    /*
     * Constructors
     */    
    public Bowler() {
        frames = new SelectionState[11];
        for (int i = 0; i < 11; i++)
            frames[i] = new SelectionState();
    }
    
    /*
     * Public Methods
     */    
    public void select(int index) {
        // Unhooks this instance from the previous animator, so events from a bowler it no longer
        // uses stop reaching it. nodes must already hold the chosen index, or root.find fails on
        // null.
        if (animator != null)
            animator.setListener(null);
        this.index = index;
        this.male = maleFlags[index];
        root = nodes[index];
        ballNode = (Node)root.find(391239640);
        animator = animators[index];
        animator.setListener(this);
    }

    public String getName() {
        // Message ids follow the bowler number: bowler 1 reads message 29 and bowler 4 reads
        // message 32.
        return StringTable.getMessage(29 + index - 1);
    }

    public int getIndex() {
        return index;
    }

    public void reset() {
        position = 8;
        // Puts the model slightly off the origin on x, unlike attach, which uses the origin.
        root.setTranslation(0.1f, 0, 0);
        throwPower = 250;
        spin = 0;
    }
    
    public void playAnimation(int index, AnimationListener callback) {
        // The ball is shown only for tracks 0 to 3 and hidden for track 4 and up.
        ballNode.setRenderingEnable(index <= 3);
        root.setRenderingEnable(true);
        // The previous track is stopped before the new one plays, so only one track runs on the
        // shared animator.
        animator.stop(animState);
        animator.play(index);
        
        // This condition reduces to animation 4 or 5 while frames[0].firstBall is not -3.
        if (frames[0].firstBall != -3
        && index != 6
        && index != 7
        && (index == 4 || index == 5))
            SoundManager.instance.startPlayer(SoundManager.cheerSound);
        
        // Only tracks 0, 2 and 3 get a threshold. The frame count depends on the male flag. For
        // example, a male bowler on track 2 gets 22 frames, and 22 * 1000 / 15 gives 1466 ms after
        // integer division. Tracks 1 and 4 and up keep whatever threshold they already had.
        if (index <= 3 && index != 1) {
            int time = 30;
            if (male) {
                if (index == 0)
                    time = 25;
                else if (index == 2)
                    time = 22;
                else if (index == 3)
                    time = 26;
            }
            else {
                if (index == 0)
                    time = 21;
                else if (index == 2)
                    time = 25;
                else if (index == 3)
                    time = 23;
            }
            // 15 fps
            time = time * 1000 / 15;
            animator.setThreshold(index, time);
        }
        
        // Stores the track and the callback so that the next playAnimation or detach stops this
        // track, and so that the animator events that follow reach this callback.
        animState = index;
        listener = callback;
        
        // Ticking and animating at time 0 poses the model at the start of the new track straight
        // away, before the first updateAnimation.
        animator.tick(0);
        root.animate(0);
    }
    
    /**
     * The caller supplies the time. The same value goes to the animator and to the scene graph,
     * which keeps the two in step.
     */
    public void updateAnimation(int time) {
        animator.tick(time);
        root.animate(time);
    }
    
    public void hide() {
        // ballNode is null before the first select, so this check lets onTick and hide run safely
        // on an unbound instance.
        if (ballNode != null)
            ballNode.setRenderingEnable(false);
    }
    
    public void onFinish(int id) {
        if (listener != null) {
            listener.onFinish(id);
            listener = null;
        }
    }

    /**
     * Hides the ball before forwarding the event. Unlike onFinish, it keeps the listener, so later
     * ticks still reach it.
     */
    public void onTick(int id) {
        hide();
        if (listener != null)
            listener.onTick(id);
    }
    
    /*
     * Static Initialization
     */
    public static void loadAll() {
        
        // Size 5 so bowler numbers 1 to 4 can be used as indexes directly.
        nodes = new Node[5];
        animators = new AnimationPlayer[5];
        maleFlags = new boolean[5];
        
        try {
            // Any exception stops loading. Bowlers not reached stay null and isLoaded reports
            // false for them. playerCount counts only the completed ones.
            World world = (World)(Loader.load("/bowling/content/AllBowlers.m3g")[0]);
            
            for (int i = 1; i <= 4; i++) {
                int nodeID = 0;
                int selfBallID = 0;
                int otherBallID = 0;
                
                // Bowlers 1 and 2 copy the same group and swap which ball ID is shown and which is
                // hidden. Bowlers 3 and 4 do the same with a second group.
                switch (i) {
                    case 1:
                        nodeID = 899138256;
                        selfBallID = 601365998;
                        otherBallID = 760350079;
                        break;
                    case 2:
                        nodeID = 899138256;
                        selfBallID = 760350079;
                        otherBallID = 601365998;
                        break;
                    case 3:
                        nodeID = 828527727;
                        selfBallID = 987646935;
                        otherBallID = 977815184;
                        break;
                    case 4:
                        nodeID = 828527727;
                        selfBallID = 977815184;
                        otherBallID = 987646935;
                        break;
                }
                
                Group group = (Group)world.find(nodeID);
                // Each bowler gets its own duplicate, so changing its appearance and visibility
                // leaves the world's original group and the other bowlers unchanged.
                Node dup = (Node)group.duplicate();
                // findMesh returns the first Mesh found depth-first. Every submesh of that mesh is
                // then given appearance 0 of the chosen ball's mesh.
                Mesh mesh = findMesh(dup);
                
                // apply ball appearance
                Node ball = (Node)dup.find(selfBallID);
                ball.setRenderingEnable(true);
                Appearance app = findMesh(ball).getAppearance(0);
                for (int j = 0, c = mesh.getSubmeshCount(); j < c; j++)
                    mesh.setAppearance(j, app);
                
                // hide other ball
                ball = (Node)dup.find(otherBallID);
                ball.setRenderingEnable(false);
                
                // save
                nodes[i] = dup;
                // Created without a listener. select installs one later.
                animators[i] = new AnimationPlayer(null);

                // Drops the references to the temporary objects before calling the collector, so
                // their memory can be reclaimed before the next bowler is duplicated.
                dup = null;
                group = null;
                mesh = null;
                app = null;
                ball = null;
                System.gc();
                
                // Bowlers 1 and 2 are male and use maleAnimations. Bowlers 3 and 4 are female and
                // use femaleAnimations.
                if (i <= 2) {
                    maleFlags[i] = true;
                    bindControllers(i, Resources.maleAnimations);
                }
                else {
                    maleFlags[i] = false;
                    bindControllers(i, Resources.femaleAnimations);
                }
                playerCount++;
            }
            // Runs only after all four bowlers are built. An exception in the first loop skips it
            // for every bowler.
            for (int i = 1; i <= 4; i++)
                setupTracks(i);
            
            System.gc();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public static boolean isLoaded(int index) {
        // Needs loadAll to have run, because nodes is null before that. Index 0 always reports
        // false.
        return (index < nodes.length && nodes[index] != null);
    }

    public static Image loadImage(int index) {
        Image img = null;
        String s;
        // Indexes 1 to 3 have their own file names, and every other index uses femaleB.png.
        // Indexes up to 4 load from the application's resources and higher ones from
        // RecordStoreLoader, so index 5, for example, reads femaleB.png from the record store. On
        // any error the exception is printed and null is returned.
        switch (index) {
        case 1:
            s = "maleA.png";
            break;
        case 2:
            s = "maleB.png";
            break;
        case 3:
            s = "femaleA.png";
            break;
        default:
            s = "femaleB.png";
            break;
        }
        
        try {
            if (index <= 4) {
                img = Image.createImage("/bowling/content/" + s);
            }
            else {
                img = RecordStoreLoader.loadImage(s);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return img;
    }


    /*
     * Private Methods
     */    
    private static void bindControllers(int bowlerIndex, int[] keys) {
        // Each key is looked up in this bowler's own duplicated tree, and the controller found is
        // added with that tree's root as its target node.
        for (int i = 0; i < keys.length; i++) {
            AnimationController controller = (AnimationController)nodes[bowlerIndex].find(keys[i]);
            animators[bowlerIndex].addPlayer(controller, nodes[bowlerIndex]);
        }        
    }

    // stops every animation track of the bowler
    private static void setupTracks(int index) {
        // Stops tracks 2 to 7 and then track 1. Track 0 is not stopped here.
        animators[index].stop(2);
        animators[index].stop(3);
        animators[index].stop(4);
        animators[index].stop(5);
        animators[index].stop(6);
        animators[index].stop(7);
        animators[index].stop(1);
    }

    public void detach(Group parent) {
        // Stops only the current track. A null parent skips the removal step.
        if (animator != null)
            animator.stop(animState);
        if (parent != null)
            parent.removeChild(root);
    }
    
    public boolean attach(Group parent) {
        // The root is placed at the origin, posed at time 0 and hidden. playAnimation shows it
        // again. The method always returns true.
        parent.addChild(root);
        root.setTranslation(0, 0, 0);
        root.animate(0);
        root.setRenderingEnable(false);
        return true;
    }
    
    
    /*
     * Static Private Methods
     */
    private static Mesh findMesh(Node node) {
        // Depth-first search that returns the first Mesh found. It returns null when the subtree
        // holds no Mesh, including leaf nodes that are not meshes.
        if (node instanceof Mesh)
            return (Mesh)node;
        if (node instanceof Group) {
            int c = ((Group)node).getChildCount();
            for (int i = 0; i < c; i++) {
                Mesh m = findMesh(((Group)node).getChild(i));
                if (m != null)
                    return m;
            }
            return null;
        }
        return null;
    }
    
}
