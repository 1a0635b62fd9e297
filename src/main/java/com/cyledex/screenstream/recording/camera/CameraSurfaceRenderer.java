package com.cyledex.screenstream.recording.camera;

import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.GLES11Ext;
import android.opengl.GLSurfaceView;

import com.cyledex.screenstream.recording.glutils.GlUtil;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renders the camera preview into an external texture. The screen encoder shares this
 * renderer's EGL context to draw the same texture, with the filter chosen here.
 */
public class CameraSurfaceRenderer implements GLSurfaceView.Renderer {
    private final int previewWidth;
    private final int previewHeight;
    private int textureId;
    private SurfaceTexture surfaceTexture;
    private EGLContext eglContext;
    private int currentFilter;

    public CameraSurfaceRenderer(int previewWidth, int previewHeight) {
        this.previewWidth = previewWidth;
        this.previewHeight = previewHeight;
    }

    public void setFilter(int filter) {
        currentFilter = filter;
    }

    public int getCurrentFilter() {
        return currentFilter;
    }

    public EGLContext getCurrentEGLContext() {
        return eglContext;
    }

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    public int getTextureId() {
        return textureId;
    }

    public int getCameraPreviewWidth() {
        return previewWidth;
    }

    public int getCameraPreviewHeight() {
        return previewHeight;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        eglContext = EGL14.eglGetCurrentContext();
        textureId = GlUtil.createTextureId(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
        if (surfaceTexture != null) {
            surfaceTexture.release();
        }
        surfaceTexture = new SurfaceTexture(textureId);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        surfaceTexture.updateTexImage();
    }
}
