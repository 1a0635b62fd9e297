package com.cyledex.screenstream.recording.glutils;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;

public class WindowSurface extends EglSurfaceBase {
	/**
	 * Kept so release and recreate can reach it; stays null after the SurfaceTexture constructor.
	 */
	private Surface surface;

    public WindowSurface(EglCore eglCore, SurfaceHolder surfaceHolder) {
        super(eglCore);
        createWindowSurface(surfaceHolder.getSurface());
        surface = surfaceHolder.getSurface();
    }

	public WindowSurface(EglCore eglCore, Surface surfaceHolder) {
		super(eglCore);
		createWindowSurface(surfaceHolder);
		this.surface = surfaceHolder;
	}

	public WindowSurface(EglCore eglCore, SurfaceTexture surfaceTexture) {
		super(eglCore);
		createWindowSurface(surfaceTexture);
	}

	
	/**
	 * Releases the EGL surface first, then the Surface held here, which this object owns.
	 */
	public void release() {
		releaseEglSurface();
		if (this.surface != null) {
            surface.release();
            surface = null;
		}
	}
	
	/**
	 * Builds a new EGL surface on the same Surface under another EglCore; throws when no Surface
	 * is held, as after the SurfaceTexture constructor or release.
	 */
	public void recreate(EglCore newEglCore) {
        if (surface == null) {
            throw new RuntimeException("not yet implemented for SurfaceTexture");
        }
        mEglCore = newEglCore;
        createWindowSurface(surface);
    }
}
