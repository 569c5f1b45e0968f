package go.play.android;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test stand-in for the device's GPU: Robolectric has no GL, so libGDX's check for GL 2.0 is
 * answered yes. No drawing surface is made, so the game's create() and render() do not run.
 */
@Implements(className = "com.badlogic.gdx.backends.android.AndroidGraphics", isInAndroidSdk = false)
public class NoGpuShadow {
    /**
     * Answering yes keeps AndroidGraphics from rejecting the device for lacking GL 2.0.
     */
    @Implementation
    protected boolean checkGL20() {
        return true;
    }
}
