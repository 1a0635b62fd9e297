package com.cyledex.screenstream.recording.glutils;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;

public class WindowSurface extends EglSurfaceBase {
	/**
	 * Kept so release and recreate can reach it; stays null after the SurfaceTexture constructor.
	 */
	private Surface surface;

	/**
	 * True when the Surface was handed in directly; a SurfaceHolder's Surface belongs to its view.
	 */
	private boolean releaseSurface;

    public WindowSurface(EglCore eglCore, SurfaceHolder surfaceHolder) {
        super(eglCore);
        createWindowSurface(surfaceHolder.getSurface());
        surface = surfaceHolder.getSurface();
    }

	public WindowSurface(EglCore eglCore, Surface surfaceHolder) {
		super(eglCore);
		createWindowSurface(surfaceHolder);
		this.surface = surfaceHolder;
		this.releaseSurface = true;
	}

	public WindowSurface(EglCore eglCore, SurfaceTexture surfaceTexture) {
		super(eglCore);
		createWindowSurface(surfaceTexture);
	}

	
	/**
	 * Releases the EGL surface first, then the Surface held here when this object owns it.
	 */
	public void release() {
		releaseEglSurface();
		if (this.surface != null) {
            if (releaseSurface) {
                surface.release();
            }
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
