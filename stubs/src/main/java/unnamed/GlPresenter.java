/* Stand-in for GPUImage's GPUImageRenderer (an AAR): runs the queued GL-thread tasks, keeps the camera and filter it is given and clears each frame; it draws no camera image. */
package unnamed;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.util.LinkedList;
import java.util.Queue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GlPresenter implements GLSurfaceView.Renderer {
    private final Queue<Runnable> runOnDraw = new LinkedList<>();
    public GlRenderer filter;
    public Camera camera;
    public SurfaceTexture surfaceTexture;
    public boolean flipHorizontal;
    public boolean flipVertical;
    public ImageRotation rotation = ImageRotation.NORMAL;
    public int outputWidth;
    public int outputHeight;

    public GlPresenter(GlRenderer filter) {
        this.filter = filter;
    }

    public void runOnDraw(Runnable runnable) {
        synchronized (runOnDraw) {
            runOnDraw.add(runnable);
        }
    }

    /** With a quarter turn the preview's width and height swap. */
    public void adjustImageScaling() {
        if (rotation == ImageRotation.ROTATION_90 || rotation == ImageRotation.ROTATION_270) {
            int width = outputWidth;
            outputWidth = outputHeight;
            outputHeight = width;
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glClearColor(0, 0, 0, 1);
        filter.init();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        outputWidth = width;
        outputHeight = height;
        GLES20.glViewport(0, 0, width, height);
        filter.onOutputSizeChanged(width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        synchronized (runOnDraw) {
            while (!runOnDraw.isEmpty()) {
                runOnDraw.poll().run();
            }
        }
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        if (surfaceTexture != null) {
            surfaceTexture.updateTexImage();
        }
    }
}
