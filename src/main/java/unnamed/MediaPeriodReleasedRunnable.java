package unnamed;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;

/**
 * Reports a released media period to one listener when this runnable is executed.
 */
public final class MediaPeriodReleasedRunnable implements Runnable {
    public final MediaSourceEventListener.EventDispatcher dispatcher;
    public final MediaSourceEventListener listener;
    public final MediaSource.MediaPeriodId mediaPeriodId;

    public MediaPeriodReleasedRunnable(MediaSourceEventListener.EventDispatcher eventDispatcher, MediaSourceEventListener mediaSourceEventListener, MediaSource.MediaPeriodId mediaPeriodId) {
        this.dispatcher = eventDispatcher;
        this.listener = mediaSourceEventListener;
        this.mediaPeriodId = mediaPeriodId;
    }

    @Override
    public final void run() {
        MediaSourceEventListener.EventDispatcher eventDispatcher = this.dispatcher;
        // windowIndex is read when run() executes, not when this is built, so later changes to the
        // dispatcher are seen.
        this.listener.onMediaPeriodReleased(eventDispatcher.windowIndex, this.mediaPeriodId);
    }
}
