/* Stand-in for GPUImage's set-up-camera task (an AAR internal): on the GL thread it points the camera preview at a texture and starts the preview. */
package unnamed;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES20;

import java.io.IOException;

public class SetCameraTask implements Runnable {
    private final GlPresenter presenter;
    private final Camera camera;

    public SetCameraTask(GlPresenter presenter, Camera camera) {
        this.presenter = presenter;
        this.camera = camera;
    }

    @Override
    public void run() {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        presenter.surfaceTexture = new SurfaceTexture(textures[0]);
        presenter.camera = camera;
        try {
            camera.setPreviewTexture(presenter.surfaceTexture);
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
