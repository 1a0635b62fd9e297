/*
 * Checks that the device reports OpenGL ES 2.0 support, then creates a renderer and a presenter
 * built around that same renderer instance.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.opengl.GLSurfaceView;

public class GlSurfaceHolder {

    public final GlPresenter presenter;
    public GLSurfaceView glSurfaceView;
    public GlRenderer renderer;

    public GlSurfaceHolder(Context context) {
        final ActivityManager activityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final ConfigurationInfo configurationInfo =
                activityManager.getDeviceConfigurationInfo();

        // 0x20000 is OpenGL ES 2.0
        final boolean supportsEs2 = configurationInfo.reqGlEsVersion
                >= 0x20000;

        // Fails in the constructor with IllegalStateException, so no renderer or presenter exists
        // on unsupported devices.
        if (!supportsEs2) {
            throw new IllegalStateException("OpenGL ES 2.0 is not supported on this phone.");
        }

        renderer = new GlRenderer();
        presenter = new GlPresenter(renderer);
    }

}
