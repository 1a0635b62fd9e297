/*
 * Deferred delivery of an ExoPlayer load-completed event: the constructor captures the dispatcher,
 * target listener, load info and media data, and run passes them to that listener's
 * onLoadCompleted.
 */
package unnamed;

import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.MediaSourceEventListener.EventDispatcher;
import com.google.android.exoplayer2.source.MediaSourceEventListener.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaSourceEventListener.MediaLoadData;

public final class LoadCompletedRunnable implements Runnable {
    public final EventDispatcher dispatcher;

    public final MediaSourceEventListener listener;

    public final LoadEventInfo loadInfo;

    public final MediaLoadData mediaData;

    public LoadCompletedRunnable(
            EventDispatcher dispatcher,
            MediaSourceEventListener listener,
            LoadEventInfo loadInfo,
            MediaLoadData mediaData
    ) {
        this.dispatcher = dispatcher;
        this.listener = listener;
        this.loadInfo = loadInfo;
        this.mediaData = mediaData;
    }

    @Override
    public final void run() {
        // The window index and media period id are read from the dispatcher when run executes, not
        // when the runnable is built, so they reflect the dispatcher's fields at that moment.
        this.listener.onLoadCompleted(
            this.dispatcher.windowIndex,
            this.dispatcher.mediaPeriodId,
            this.loadInfo,
            this.mediaData
        );
    }
}
