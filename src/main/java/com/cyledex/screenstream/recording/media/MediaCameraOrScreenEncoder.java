/*
 * Records either the screen, through a virtual display, or the camera preview into a video
 * MediaCodec input surface using OpenGL. prepare creates the encoder input surface, starts the
 * codec, sets mIsCapturing and launches two threads. frameRateChecker raises frameRequested every
 * 1000 / mFps ms, and ScreenRenderTask owns an EGL context and runs renderFrame, which re-queues
 * itself. Each pass takes frameRequested under mSync, follows camera EGL context and filter
 * changes, and when a frame is due draws the source texture, overlays and optional watermark onto
 * the window surface and swaps. stopRecording clears mIsCapturing, which ends both loops and makes
 * the task release itself.
 */
package com.cyledex.screenstream.recording.media;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.projection.MediaProjection;
import android.opengl.EGLContext;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.Surface;

import com.cyledex.screenstream.recording.camera.CameraSurfaceRenderer;
import com.cyledex.screenstream.recording.glutils.EglTask;
import com.cyledex.screenstream.recording.glutils.FullFrameRect;
import com.cyledex.screenstream.recording.glutils.GlUtil;
import com.cyledex.screenstream.recording.glutils.Texture2dProgram;
import com.cyledex.screenstream.recording.glutils.WindowSurface;
import com.cyledex.screenstream.recording.overlay.IScreenOverlay;
import com.cyledex.screenstream.service.ScreenStreamService;

import java.io.IOException;
import java.util.Collection;

/**
 * Encoder for grabbing (screen) frames and putting them into a MediaCodec input surface.
 */
@TargetApi(Build.VERSION_CODES.KITKAT) // API >= 19
public class MediaCameraOrScreenEncoder extends MediaVideoEncoderBase {
    /**
     * Set by prepare before the render thread starts; setupEglContext wraps it in the
     * WindowSurface that the encoder reads from.
     */
    private Surface inputSurface;
    private final int densityDpi;
    private final ScreenRenderTask renderTask;
    private final Handler renderHandler;
    /**
     * frameRequested is set by the checker thread and read and cleared by renderFrame. useFilter
     * and showWatermark are always overwritten by the constructor.
     */
    private boolean frameRequested, useFilter = false, showWatermark = false;
    /**
     * Iterated during setup, teardown and every frame; null entries are skipped, but the
     * collection itself must not be null.
     */
    private Collection<IScreenOverlay> overlays;

    public MediaCameraOrScreenEncoder(final ScreenStreamService parent, final MediaEncoderListener listener,
                                      final int width, final int height, final int densityDpi,
                                      final int fps, final int bpp, final String codec,
                                      final boolean useFilter, final int iFrameInterval,
                                      final boolean showWatermark,
                                      final Collection<IScreenOverlay> overlays) {
        super(parent, listener, width, height, fps, bpp, codec, iFrameInterval);

        // With a camera renderer the task shares that renderer's current EGL context and gets
        // flags 1; otherwise it has no shared context and gets flags 0.
        if(parent.getCameraSurfaceRenderer() != null) {
            renderTask = new ScreenRenderTask(parent.getCameraSurfaceRenderer().getCurrentEGLContext(), 1);
        } else {
            renderTask = new ScreenRenderTask(null, 0);
        }

        this.overlays = overlays;
        this.densityDpi = densityDpi;
        this.useFilter = useFilter;
        this.mWidth = width;
        this.mHeight = height;
        this.showWatermark = showWatermark;

        // Looper thread that delivers SurfaceTexture frame callbacks; release quits it.
        final HandlerThread thread = new HandlerThread("MediaScreenEncoder");
        thread.start();
        renderHandler = new Handler(thread.getLooper());
    }

    @Override
    public void release() {
        renderHandler.getLooper().quit();
        super.release();
    }

    /**
     * Runs the render loop on its own EGL context.
     */
    final class ScreenRenderTask extends EglTask {
        private MediaProjection mediaProjection;
        private VirtualDisplay virtualDisplay;

        private Surface displaySurface;
        private SurfaceTexture surfaceTexture;
        private CameraSurfaceRenderer cameraRenderer;

        private WindowSurface windowSurface;
        private FullFrameRect screenRect;
        /**
         * One-element arrays, because the GLES texture calls take an array and an offset.
         */
        private int[] oesTextureId, watermarkTextureId;
        private FullFrameRect watermarkRect;

        /**
         * Filled by getTransformMatrix. The screen matrix is used for screen frames, overlays and
         * the watermark; the camera matrix is used only for camera frames.
         */
        private final float[] screenTexMatrix = new float[16], cameraTexMatrix = new float[16];
        private int currentFilter = 0;
        /**
         * Null means screen mode and non-null means camera mode; setupEglContext and renderFrame
         * both branch on it.
         */
        private EGLContext eglContext;

        public ScreenRenderTask(final EGLContext shared_context, final int flags) {
            super(shared_context, flags);
        }

        /**
         * Deletes every GL object and surface tied to the old context, keeps the window surface
         * object but drops its EGL surface, switches to the given context and rebuilds everything.
         * onStart calls it with null; renderFrame calls it when the camera's context changes.
         */
        private void setupEglContext(EGLContext context) {
            if (oesTextureId != null) {
                GLES20.glDeleteTextures(1, oesTextureId, 0);
                oesTextureId = null;
            }

            if (screenRect != null) {
                screenRect.release();
                screenRect = null;
            }

            if (watermarkTextureId != null) {
                GLES20.glDeleteTextures(1, watermarkTextureId, 0);
                watermarkTextureId = null;
            }

            if (watermarkRect != null) {
                watermarkRect.release();
                watermarkRect = null;
            }

            for (IScreenOverlay overlay : overlays) {
                if (overlay != null) {
                    overlay.release();
                }
            }

            if (displaySurface != null) {
                displaySurface.release();
                displaySurface = null;
            }

            if (surfaceTexture != null) {
                surfaceTexture.release();
                surfaceTexture = null;
            }

            // Only the EGL surface is released here, so recreate can bind the same encoder input
            // surface to the new EGL core.
            if (windowSurface != null) {
                windowSurface.releaseEglSurface();
            }

            eglContext = context;
            updateEglContext(eglContext, 1);

            // create a new window surface for the new EGLContext
            if (windowSurface == null) {
                windowSurface = new WindowSurface(getEglCore(), inputSurface);
            } else {
                windowSurface.recreate(getEglCore());
            }

            windowSurface.makeCurrent();

            // create new screen rect
            screenRect = new FullFrameRect(new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_EXT));
            // Filter 16 applies only in screen mode, because a camera renderer's filter replaces
            // it further down.
            if (useFilter) {
                screenRect.updateFilter(16);
            }

            oesTextureId = new int[1];
            if (eglContext != null) {
                if (cameraRenderer != null) {
                    if (cameraRenderer.getSurfaceTexture() != null) {
                        cameraRenderer.getSurfaceTexture().getTransformMatrix(cameraTexMatrix);
                        // Example: at 1280x720 the ratio is 0.5625; when the camera preview is
                        // portrait, x is scaled by 0.5625 squared, about 0.316.
                        float heightRatio = (float) mHeight / (float) mWidth;

                        //Check if they are not the same orientation, if not then we need to resize the textures.
                        if ((mWidth > mHeight && cameraRenderer.getCameraPreviewWidth() < cameraRenderer.getCameraPreviewHeight())) {
                            screenRect.setScale(heightRatio * heightRatio, 1);
                        }
                    }

                    // Camera mode reuses the camera renderer's texture id and wraps it in its own
                    // SurfaceTexture.
                    oesTextureId[0] = cameraRenderer.getTextureId();
                    surfaceTexture = new SurfaceTexture(oesTextureId[0]);
                    surfaceTexture.setDefaultBufferSize(mWidth, mHeight);
                    surfaceTexture.getTransformMatrix(screenTexMatrix);
                }

            } else {
                // Screen mode creates its own OES texture, which the virtual display fills through
                // displaySurface.
                oesTextureId[0] = screenRect.createTextureObject();
                surfaceTexture = new SurfaceTexture(oesTextureId[0]);
                surfaceTexture.setDefaultBufferSize(mWidth, mHeight);

                // Without a projection no virtual display is made, so nothing feeds this texture.
                if (mediaProjection != null) {
                    displaySurface = new Surface(surfaceTexture);

                    // The callback is registered only on Lollipop and later and does nothing;
                    // frames are latched by updateTexImage when frameRequested is set.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        surfaceTexture.setOnFrameAvailableListener(frameAvailableListener, renderHandler);
                    }

                    // Lollipop and later mirror through MediaProjection with auto-mirror; older
                    // versions ask DisplayManager for a public secure display.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        virtualDisplay = mediaProjection.createVirtualDisplay(
                                "ScreenStream Display", mWidth, mHeight, densityDpi,
                                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, displaySurface,
                                null, null);

                    } else {
                        virtualDisplay = ((DisplayManager) mScreenStreamService.get().getSystemService(Context.DISPLAY_SERVICE)).createVirtualDisplay(
                                "ScreenStream Display", mWidth, mHeight, densityDpi,
                                displaySurface, DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC | DisplayManager.VIRTUAL_DISPLAY_FLAG_SECURE);
                    }
                }
            }

            if (cameraRenderer != null) {
                currentFilter = cameraRenderer.getCurrentFilter();
                screenRect.updateFilter(currentFilter);
            }

            // The watermark texture is rendered from text at the frame size, with flipMatrix
            // applied in camera mode.
            if (showWatermark) {
                // create watermark text
                watermarkRect = new FullFrameRect(new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_2D));
                if (cameraRenderer != null) {
                    watermarkRect.flipMatrix(true);
                }
                watermarkTextureId = new int[1];
                GlUtil.updateTextureWithTextContent(watermarkTextureId, "streamer.example", mWidth, mHeight, 3);
            }

            // Overlays are reloaded last, once the new context and window surface are current.
            for (IScreenOverlay overlay : overlays) {
                if (overlay != null) {
                    overlay.reload();
                }
            }
        }

        private final SurfaceTexture.OnFrameAvailableListener frameAvailableListener = new SurfaceTexture.OnFrameAvailableListener() {
            @Override
            public final void onFrameAvailable(SurfaceTexture surfaceTexture) {
            }
        };

        @Override
        protected final void onStart() {
            // The service may be gone, in which case the camera renderer and projection stay null
            // and screen mode runs without a display.
            final ScreenStreamService activity = mScreenStreamService.get();
            if (activity != null) {
                cameraRenderer = activity.getCameraSurfaceRenderer();
                mediaProjection = activity.getMediaProjection();
            }

            // Always begins in screen mode; if a camera renderer exists, the first renderFrame
            // pass sees a different context and switches.
            setupEglContext(null);
            // Starts the self-repeating render loop.
            queueEvent(renderFrame);
        }

        /**
         * Same teardown as setupEglContext, except the window surface is released fully and the
         * virtual display is released last after makeCurrent.
         */
        @Override
        protected final void onStop() {
            if (screenRect != null) {
                screenRect.release();
                screenRect = null;
            }

            if (watermarkTextureId != null) {
                GLES20.glDeleteTextures(1, watermarkTextureId, 0);
                watermarkTextureId = null;
            }

            if (watermarkRect != null) {
                watermarkRect.release();
                watermarkRect = null;
            }

            for (IScreenOverlay overlay : overlays) {
                if (overlay != null) {
                    overlay.release();
                }
            }

            if (displaySurface != null) {
                displaySurface.release();
                displaySurface = null;
            }

            if (surfaceTexture != null) {
                surfaceTexture.release();
                surfaceTexture = null;
            }

            if (windowSurface != null) {
                windowSurface.release();
                windowSurface = null;
            }

            makeCurrent();
            if (virtualDisplay != null) {
                virtualDisplay.release();
            }
        }

        @Override
        protected final boolean onError(final Exception e) {
            return false;
        }

        @Override
        protected final boolean processRequest(final int request, final int arg1, final Object obj) {
            return false;
        }

        private final Runnable renderFrame = new Runnable() {
            @Override
            public final void run() {
                boolean pause;
                boolean request;
                // Snapshot of pause and the request, taken under mSync; clearing the request means
                // each checker tick draws at most one frame.
                synchronized (mSync) {
                    pause = mRequestPause;
                    request = frameRequested;
                    if (request) {
                        frameRequested = false;
                    }

                    // Follows the camera renderer when its EGL context is replaced, rebuilding
                    // every GL resource.
                    if (cameraRenderer != null && eglContext != cameraRenderer.getCurrentEGLContext()) {
                        setupEglContext(cameraRenderer.getCurrentEGLContext());
                    }

                    // Copies the camera's filter whenever it changes.
                    if(cameraRenderer != null && currentFilter != cameraRenderer.getCurrentFilter()) {
                        currentFilter = cameraRenderer.getCurrentFilter();
                        screenRect.updateFilter(currentFilter);
                    }

                    // Overlays update on every pass, even when no frame is drawn.
                    for (IScreenOverlay overlay : overlays) {
                        if (overlay != null) {
                            if (cameraRenderer != null) {
                                overlay.updateOverlay(true, false);
                            } else {
                                overlay.updateOverlay();
                            }
                        }
                    }
                }

                // Once capturing stops, the task releases itself instead of queuing another pass.
                if (mIsCapturing) {
                    if (request) {
                        // In camera mode only the camera's matrix is read, while the camera
                        // renderer updates its texture.
                        if (eglContext != null) {
                            if (cameraRenderer != null && cameraRenderer.getSurfaceTexture() != null) {
                                cameraRenderer.getSurfaceTexture().getTransformMatrix(cameraTexMatrix);
                            }
                        } else {
                            // The matrix is read, then updateTexImage latches the newest
                            // virtual-display frame.
                            surfaceTexture.getTransformMatrix(screenTexMatrix);
                            surfaceTexture.updateTexImage();
                        }

                        // While paused a requested frame is still latched, but nothing is drawn or
                        // sent to the encoder.
                        if (!pause) {
                            windowSurface.makeCurrent();

                            GLES20.glEnable(GLES20.GL_BLEND);
                            if (eglContext != null) {
                                screenRect.drawFrame(oesTextureId[0], cameraTexMatrix);
                            } else {
                                screenRect.drawFrame(oesTextureId[0], screenTexMatrix);
                            }

                            for (IScreenOverlay overlay : overlays) {
                                if (overlay != null) {
                                    overlay.drawFrame(screenTexMatrix);
                                }
                            }

                            if (showWatermark) {
                                // Premultiplied-alpha blending places the watermark over the
                                // frame.
                                GLES20.glEnable(GLES20.GL_BLEND);
                                GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
                                watermarkRect.drawFrame(watermarkTextureId[0], screenTexMatrix);
                            }

                            // Submits the composed frame to the encoder input surface.
                            windowSurface.swapBuffers();
                        }
                    }

                    // clear frame
                    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                    // Clear and flush run on every pass, including those without a request.
                    GLES20.glFlush();

                    // notify to capturing thread that a frame is available.
                    frameAvailableSoon();
                    // Re-queues this runnable, so the loop runs continuously while capturing and
                    // draws only on requested passes.
                    queueEvent(this);
                } else {
                    releaseSelf();
                }
            }
        };
    }

    /**
     * Prepares the encoder for media recording.
     *
     * @throws IOException If an error is thrown while preparing the {@link MediaCodec} encoder.
     */
    @Override
    public void prepare() throws IOException {
        // The input surface is created before start, and mIsCapturing is set before both threads
        // start, because each loop runs only while it is true.
        inputSurface = prepare_surface_encoder();
        mMediaCodec.start();
        mIsCapturing = true;

        // start the frame rate checker and the render task.
        new Thread(frameRateChecker, "CheckFramerateThread").start();

        new Thread(renderTask, "ScreenCaptureThread").start();
        if (mListener != null) {
            try {
                mListener.onPrepared(this);
            } catch (final Exception e) {
                Log.e("MediaScreenEncoder", "prepare:", e);
            }
        }
    }

    /**
     * Stops the recording process.
     */
    @Override
    public void stopRecording() {
        super.stopRecording();
        // Under mSync, and notifyAll wakes any thread waiting on it; both loops see the false flag
        // and end.
        synchronized (mSync) {
            mIsCapturing = false;
            mSync.notifyAll();
        }
    }

    /**
     * Example: mFps 30 gives 1000 / 30 = 33 ms, about 30.3 requests per second. mFps must not be
     * zero, because 1000 / 0 throws ArithmeticException.
     */
    private final Runnable frameRateChecker = new Runnable() {
        @Override
        public final void run() {
            // computed interval time is this.
            final long _intervals = 1000L / mFps;

            // the main loop
            while (mIsCapturing) {
                // Set on every tick whether or not the last request was used, so missed ticks
                // merge into one frame.
                frameRequested = true;

                // sleep computed milli seconds
                try {
                    // An interrupt is only printed and the loop goes on.
                    Thread.sleep(_intervals);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };
}
