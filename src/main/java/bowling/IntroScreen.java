/*
 * Plays an intro 3D animation loaded from an M3G resource, then shows a menu over it. setState
 * stops the three animator tracks (0 to 2), plays the track for the new state and records
 * startTime. onPaint uses the time since startTime to advance the animator, the optional bowler
 * and the world, renders the world, then draws logos and the menu once menuShown is set. The
 * animator calls onFinish when a track ends, which shows the menu for states below 2 and otherwise
 * marks the screen busy. animator is not assigned in this class, so it has to be set before
 * loadScene or setState runs.
 */
package bowling;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.AnimationController;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.World;
import privetia.animation.AnimationListener;
import privetia.animation.AnimationPlayer;

public abstract class IntroScreen extends Screen implements AnimationListener {

  protected World world = null;
  protected long startTime = 0L;
  protected Graphics3D graphics3D = Graphics3D.getInstance();
  protected MenuList menu;
  protected boolean menuShown = false;
  protected boolean menuDone = false;
  protected boolean transitioning = false;
  protected AnimationPlayer animator;
  protected Bowler player = null;
  private int state = -1;
  public String[] menuItems;
  protected Image background = null;

  public IntroScreen(int id) {
    super(id);
  }

  public void loadScene() {
    try {
      // The first loaded root object is taken as the World. Each find looks up an object by its
      // M3G user ID, and all three controllers are registered against the same node. Any failure
      // is only printed, leaving world null so onPaint skips animating and rendering it.
      Object3D[] objects = Loader.load("/bowling/content/IntroElements.m3g");
      world = (World)objects[0];
      Node node = (Node)world.find(651269649);
      AnimationController controller = (AnimationController)world.find(465680040);
      animator.addPlayer(controller, node);
      controller = (AnimationController)world.find(472246510);
      animator.addPlayer(controller, node);
      controller = (AnimationController)world.find(930121019);
      animator.addPlayer(controller, node);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void onPaint(Graphics g) {
    // Elapsed milliseconds since the last setState, narrowed to int.
    int elapsed = (int)(System.currentTimeMillis() - startTime);
    animator.tick(elapsed);
    if (player != null) {
      player.updateAnimation(elapsed);
    }
    if (world != null) {
      world.animate(elapsed);
    }
    if ((graphics3D != null) && (world != null)) {
      graphics3D.bindTarget(g);
      graphics3D.render(world);
      graphics3D.releaseTarget();
    }
    if (menuShown) {
      tBowlingMidlet.drawLogos(g, 2);
      if (menu != null) {
        boolean done = menu.paint(g);
        // The menu's paint result only reaches menuDone, and so isFinished, while busy and
        // transitioning are both set, that is, after onFinish ends a state of 2 or more.
        if ((busy) && (transitioning)) {
          menuDone = done;
        }
      }
    }
  }

  public boolean onEnter(int screenId) {
    // Every entry, whatever the screen id, starts state 1.
    enter(1);
    return true;
  }

  public void enter(int newState) {
    busy = false;
    menuDone = false;
    if (animator != null) {
      animator.setListener(this);
    }
    setState(newState);
    // For state 1 the items are set here; for state 0 they are set in onFinish instead. menu must
    // be non-null whenever menuItems is.
    if ((menuItems != null) && (newState == 1)) {
      menuShown = true;
      menu.setItems(menuItems, true);
    }
  }

  public void setState(int newState) {
    // State 2 sets busy and starts closing the menu. A negative state skips animation and calls
    // onFinish at once.
    if (newState == 2) {
      busy = true;
      menu.setClosing(true);
    }
    state = newState;
    transitioning = false;
    startTime = System.currentTimeMillis();
    // All three tracks are stopped so only the track for the new state plays.
    animator.stop(0);
    animator.stop(1);
    animator.stop(2);
    if (state == 0) {
      animator.play(state);
    } else if (state > 0) {
      animator.play(state);
    } else {
      onFinish(0);
    }
  }

  public int getState() {
    return state;
  }

  public boolean isFinished() {
    return menuDone;
  }

  /**
   * Sets the state directly, without restarting an animation or resetting startTime.
   */
  public void activate() {
    state = 1;
  }

  public void onTick(int time) {
  }

  /**
   * Detaches the bowler from the world before the menu or the closing step takes over.
   */
  public void onFinish(int id) {
    if (player != null) {
      player.detach(world);
    }
    if (state < 2) {
      if (state == 0) {
        menu.setItems(menuItems, true);
      }
      menuShown = true;
    } else {
      busy = true;
    }
    transitioning = true;
  }
}
