/*
 * Creates an offscreen EGL surface of the given size and makes it current immediately; release
 * frees only that surface.
 */
package com.cyledex.screenstream.recording.glutils;

public class OffScreenSurface extends EglSurfaceBase {


	public OffScreenSurface (EglCore eglCore, int width, int height) {
		super(eglCore);
		createOffscreenSurface(width, height);
		makeCurrent();
	}

	public void release() {
		releaseEglSurface();
	}
}
