// Stand-in for the Mobile 3D Graphics API (JSR 184): it keeps scene state but renders nothing and reads no scene data.
package javax.microedition.m3g;

import javax.microedition.lcdui.Graphics;

/** Clears the bound target to black and draws nothing else. */
public class Graphics3D {
    private static final Graphics3D INSTANCE = new Graphics3D();
    private Object target;

    public static Graphics3D getInstance() {
        return INSTANCE;
    }

    public void bindTarget(Object target) {
        this.target = target;
    }

    public void render(World world) {
        if (target == null) {
            throw new IllegalStateException("no target bound");
        }
        Graphics g = (Graphics) target;
        int color = g.getColor();
        g.setColor(0);
        g.fillRect(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
        g.setColor(color);
    }

    public void releaseTarget() {
        target = null;
    }
}
