package bowling;

import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.World;
import privetia.animation.AnimationListener;

/**
 * The lane: the loaded track scene, the bowlers standing in it, the ten pins and the roll of the
 * ball. Entered as screen 25 it throws the current bowler's ball.
 * <P>
 * The roll is in metres: x across the lane (0 at its centre, gutters past GUTTER), y along it (0
 * at the headpin, the foul line at FOUL_LINE).
 */
public class BowlerTypes extends Screen implements AnimationListener {
    public static final String[] tracks = {
        "/bowling/content/track1.m3g",
        "/bowling/content/track2.m3g",
        "/bowling/content/track3.m3g",
        "/bowling/content/track4.m3g"
    };

    static final float FOUL_LINE = -18.29f;
    static final float GUTTER = 0.53f;
    static final float ROW_SPACING = 0.2639f;
    static final float PIN_SPACING = 0.3048f;
    static final float BALL_RADIUS = 0.109f;
    static final float PIN_RADIUS = 0.06f;
    /** A flying pin knocks a standing pin whose centre it passes this near: they touch. */
    static final float PIN_REACH = 2 * PIN_RADIUS;
    /** How far the ball hooks at the headpin for each step of spin. */
    static final float HOOK = 0.04f;
    /** Past the back row: the roll ends here. */
    static final float END = 1.2f;

    // User IDs in the track scenes.
    private static final int ROOT_ID = 376450010;
    private static final int[] NODE_IDS = { 376450100, 0, 0, 376450130, 0, 0, 0, 376450170 };
    private static final int OBJECT_ID = 376451000;

    public static World world = null;
    public static World scene = null;
    public static Object3D animator = null;
    public static AnimatedNode[] animNodes = null;
    /**
     * The scene's nodes by user ID (OBJECT_ID + index): 0 height meter, 1 height marker, 2 power
     * meter, 3 ball, 6 position marker, 7 to 9 spin indicators, 10 to 19 pins 1 to 10.
     */
    public static Node[] objects = null;
    public static Bowler selected = null;
    public static Bowler pending = null;
    private static int loadedTrack = -1;

    public Graphics3D renderer;
    public long now = 0;
    public long startTime = 0;

    private Bowler player;
    private boolean[] standing;
    private boolean[] knocked;
    private boolean armed = false;
    private boolean released = false;
    private float startX;
    private long rollStart;

    public BowlerTypes(Bowler player1, Bowler player2) {
        super(25);
        isAvailable(SetupScreen.trackIndex);
        renderer = Graphics3D.getInstance();
        place(player1, scene);
        place(player2, scene);
    }

    /*
     * The loaded track
     */
    public static void initialize() {
        isAvailable(SetupScreen.trackIndex);
    }

    /**
     * Loads the track unless it is the loaded one, and answers whether it is loaded. A track that
     * fails to load leaves the loaded one in place.
     */
    public static boolean isAvailable(int track) {
        if (track == loadedTrack) {
            return true;
        }
        try {
            SceneGraph g = new SceneGraph();
            g.world = (World)Loader.load(tracks[track])[0];
            g.root = (Group)g.world.find(ROOT_ID);
            g.rootObject = g.root;
            for (int i = 0; i < NODE_IDS.length; i++) {
                if (NODE_IDS[i] != 0) {
                    g.nodes[i] = new AnimatedNode(g.world, NODE_IDS[i]);
                }
            }
            Node[] nodes = new Node[20];
            for (int i = 0; i < nodes.length; i++) {
                nodes[i] = (Node)g.world.find(OBJECT_ID + i);
            }
            loadedTrack = track;
            world = g.world;
            scene = g.world;
            animator = g.rootObject;
            animNodes = g.nodes;
            objects = nodes;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void reset() {
        loadedTrack = -1;
        world = null;
        scene = null;
        animator = null;
        animNodes = null;
        objects = null;
    }

    /**
     * Shows the setup's bowlers in the scene.
     */
    public static void refresh() {
        place(selected, null);
        place(pending, null);
        selected = SetupScreen.current.players[0];
        pending = SetupScreen.current.players[1];
        place(selected, scene);
        place(pending, scene);
    }

    // Takes a bowler out of the scene it stands in and, given a group, stands it there.
    private static void place(Bowler bowler, Group group) {
        if (bowler != null && bowler.root != null) {
            bowler.detach((Group)bowler.root.getParent());
            if (group != null) {
                bowler.attach(group);
                bowler.playAnimation(0, null);
            }
        }
    }

    /*
     * The pins
     */
    private static int row(int pin) {
        return pin == 1 ? 0 : pin <= 3 ? 1 : pin <= 6 ? 2 : 3;
    }

    public static float pinX(int pin) {
        int r = row(pin);
        return (pin - 1 - r * (r + 1) / 2 - r / 2.0f) * PIN_SPACING;
    }

    public static float pinY(int pin) {
        return row(pin) * ROW_SPACING;
    }

    /**
     * Racks the standing pins for the next ball of bowler.
     */
    public void update(Bowler bowler, boolean[] standing, boolean human) {
        player = bowler;
        this.standing = standing;
        for (int i = 0; i < 10; i++) {
            objects[10 + i].setRenderingEnable(standing[i]);
        }
        objects[3].setRenderingEnable(false);
        // The CPU skips the fly-in.
        setState(human ? 0 : 1);
    }

    /**
     * 0 fly-in, 1 aim, 2 height and spin, 3 power.
     */
    public void setState(int state) {
        startTime = System.currentTimeMillis();
        world.setActiveCamera(state == 0 ? animNodes[0].camera : animNodes[3].camera);
    }

    public void drawScene(Graphics g, long now) {
        this.now = now;
        renderer.bindTarget(g);
        renderer.render(world);
        renderer.releaseTarget();
    }

    /**
     * The ten pins, standing or down, and the bowler's name.
     */
    public void paintOverlay(Graphics g) {
        g.setFont(Resources.defaultFont);
        g.setColor(0xffffff);
        g.drawString(player.getName(), 4, 4, 0);
        for (int pin = 1; pin <= 10; pin++) {
            int x = 206 + (int)(pinX(pin) * 40);
            int y = 40 - (int)(pinY(pin) * 40);
            if (standing[pin - 1]) {
                g.fillArc(x, y, 8, 8, 0, 360);
            } else {
                g.drawArc(x, y, 8, 8, 0, 360);
            }
        }
    }

    /**
     * Plays animated node n, the reaction camera, from now.
     */
    public void start(int n) {
        animNodes[n].play(0, System.currentTimeMillis(), this);
        world.setActiveCamera(animNodes[n].camera);
    }

    public void draw(Graphics g, long now) {
        animNodes[7].setTime(now);
        drawScene(g, now);
    }

    /*
     * The throw
     */
    public boolean onEnter(int id) {
        released = false;
        armed = true;
        startTime = System.currentTimeMillis();
        now = startTime;
        player.playAnimation(player.spin != 0 ? 3 : 2, this);
        return true;
    }

    public boolean onKeyPressed(int key) {
        return false;
    }

    public void onTick(int time) {
        release();
    }

    public void onFinish(int time) {
        release();
    }

    // The ball leaves the bowler's hand: the roll is worked out at once, then shown frame by frame.
    private void release() {
        if (armed) {
            armed = false;
            released = true;
            float[] at = new float[3];
            player.root.getTranslation(at);
            startX = at[0] - 0.4f;
            knocked = roll(startX, player.posX, player.posY, player.spin, player.throwPower, standing);
            rollStart = now;
            player.hide();
            objects[3].setRenderingEnable(true);
        }
    }

    public boolean isFinished() {
        if (showingOverlay) {
            return false;
        }
        now = System.currentTimeMillis();
        player.updateAnimation((int)(now - startTime));
        if (!released) {
            return false;
        }
        float y = FOUL_LINE + (3 + player.throwPower * 0.02f) * (now - rollStart) / 1000;
        objects[3].setTranslation(ballX(startX, player.posX, player.posY, player.spin, y), 0, y);
        for (int pin = 1; pin <= 10; pin++) {
            if (knocked[pin - 1] && (y >= pinY(pin) || y >= END)) {
                standing[pin - 1] = false;
                objects[9 + pin].setRenderingEnable(false);
            }
        }
        if (y >= END) {
            objects[3].setRenderingEnable(false);
            return true;
        }
        return false;
    }

    public void resume(long time, boolean overlay) {
        super.resume(time, overlay);
        if (!showingOverlay) {
            startTime += time - lastTime;
            rollStart += time - lastTime;
        }
    }

    public void onPaint(Graphics g) {
        drawScene(g, now);
        paintOverlay(g);
    }

    /*
     * The roll
     */
    static float ballX(float x, float aimX, float aimY, int spin, float y) {
        float rolled = (y - FOUL_LINE) / -FOUL_LINE;
        return x + (aimX - x) * (y - FOUL_LINE) / (aimY - FOUL_LINE) - spin * HOOK * rolled * rolled;
    }

    /**
     * Which of the standing pins a ball knocks down. It starts on the foul line at x, heads in a
     * straight line for (aimX, aimY) and hooks by spin as it rolls; power sets how far a struck
     * pin carries. A ball that leaves the lane knocks nothing more. Same input, same result.
     */
    static boolean[] roll(float x, float aimX, float aimY, int spin, int power, boolean[] standing) {
        boolean[] knocked = new boolean[10];
        boolean[] struck = new boolean[10];
        float carry = 0.25f + power * 0.0015f;
        for (float y = FOUL_LINE; y < END; y += 0.01f) {
            float bx = ballX(x, aimX, aimY, spin, y);
            if (bx < -GUTTER || bx > GUTTER) {
                break;
            }
            for (int pin = 1; pin <= 10; pin++) {
                float dx = pinX(pin) - bx;
                float dy = pinY(pin) - y;
                if (standing[pin - 1] && !struck[pin - 1] && dx * dx + dy * dy <= (BALL_RADIUS + PIN_RADIUS) * (BALL_RADIUS + PIN_RADIUS)) {
                    struck[pin - 1] = true;
                    fly(pin, dx, dy, carry, standing, knocked);
                }
            }
        }
        return knocked;
    }

    // A struck pin flies from its spot along (dx, dy) for carry metres and knocks each standing pin
    // it passes near, which flies on from the contact with the carry that is left.
    private static void fly(int pin, float dx, float dy, float carry, boolean[] standing, boolean[] knocked) {
        knocked[pin - 1] = true;
        float length = (float)Math.sqrt(dx * dx + dy * dy);
        dx /= length;
        dy /= length;
        for (int other = 1; other <= 10; other++) {
            float ox = pinX(other) - pinX(pin);
            float oy = pinY(other) - pinY(pin);
            float along = ox * dx + oy * dy;
            float across = ox * dy - oy * dx;
            if (other != pin && standing[other - 1] && along > 0 && Math.abs(across) < PIN_REACH) {
                float contact = along - (float)Math.sqrt(PIN_REACH * PIN_REACH - across * across);
                if (contact < carry) {
                    fly(other, ox - dx * contact, oy - dy * contact, carry - contact, standing, knocked);
                }
            }
        }
    }
}
