package com.cyledex.screenstream.recording.glutils;

import android.opengl.EGLContext;
import android.util.Log;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * A thread with its own EGL context. onStart runs with the context current, then queued events
 * run in order until releaseSelf; onStop runs last, still with the context current.
 */
public abstract class EglTask implements Runnable {
    private static final Runnable RELEASE = new Runnable() {
        @Override
        public void run() {
        }
    };

    private final LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();
    private final EGLContext sharedContext;
    private final int flags;
    private EglCore eglCore;
    private OffScreenSurface dummySurface;

    public EglTask(EGLContext sharedContext, int flags) {
        this.sharedContext = sharedContext;
        this.flags = flags;
    }

    protected abstract void onStart();

    protected abstract void onStop();

    /** Returns true to end the task. */
    protected abstract boolean onError(Exception e);

    protected abstract boolean processRequest(int request, int arg1, Object obj);

    public void queueEvent(Runnable task) {
        queue.offer(task);
    }

    public void releaseSelf() {
        queue.offer(RELEASE);
    }

    public EglCore getEglCore() {
        return eglCore;
    }

    public void makeCurrent() {
        dummySurface.makeCurrent();
    }

    /** Rebuilds the EGL context, shared with context when it is not null. */
    protected void updateEglContext(EGLContext context, int flags) {
        releaseEgl();
        eglCore = new EglCore(context, flags);
        dummySurface = new OffScreenSurface(eglCore, 1, 1);
    }

    private void releaseEgl() {
        if (dummySurface != null) {
            dummySurface.release();
            dummySurface = null;
        }
        if (eglCore != null) {
            eglCore.release();
            eglCore = null;
        }
    }

    @Override
    public void run() {
        try {
            updateEglContext(sharedContext, flags);
            onStart();
            while (true) {
                Runnable task = queue.take();
                if (task == RELEASE) {
                    break;
                }
                try {
                    task.run();
                } catch (Exception e) {
                    if (onError(e)) {
                        break;
                    }
                }
            }
            onStop();
        } catch (Exception e) {
            Log.e("EglTask", "render task failed", e);
        } finally {
            releaseEgl();
        }
    }
}
