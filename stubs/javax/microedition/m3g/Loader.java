// Stand-in for the Mobile 3D Graphics API (JSR 184): it keeps scene state but renders nothing and reads no scene data.
package javax.microedition.m3g;

import java.io.IOException;
import java.io.InputStream;

/** Opens a scene resource and answers with an empty world. */
public class Loader {
    public static Object3D[] load(String name) throws IOException {
        InputStream in = Loader.class.getResourceAsStream(name);
        if (in == null) {
            throw new IOException("cannot open " + name);
        }
        in.close();
        StandInObject world = new StandInObject(0, false);
        StandInObject camera = new StandInObject(0, false);
        world.addChild(camera);
        world.setActiveCamera(camera);
        return new Object3D[] { world };
    }
}
