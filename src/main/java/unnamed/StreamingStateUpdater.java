package unnamed;

import android.view.View;

import com.cyledex.screencast.R;

/**
 * Resets the play, pause and stop buttons: they show only for RTMP and file recording, where
 * playing is started by hand, unless the free time has run out.
 */
public class StreamingStateUpdater implements Runnable {
    public final StreamingFragment fragment;

    public StreamingStateUpdater(StreamingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (!fragment.isAdded() || StreamingFragment.streamService == null) {
            return;
        }
        fragment.streamingMessageText.setText(R.string.streaming_message_not_ready);
        fragment.playButton.setSelected(false);
        fragment.pauseButton.setSelected(false);
        fragment.stopButton.setSelected(false);
        int mode = StreamingFragment.streamService.networkMode;
        if (mode != 3 && mode != 6) {
            fragment.playButton.setEnabled(false);
            fragment.playButton.setVisibility(View.GONE);
            fragment.pauseButton.setEnabled(false);
            fragment.pauseButton.setVisibility(View.GONE);
            fragment.stopButton.setEnabled(false);
            fragment.stopButton.setVisibility(View.GONE);
        } else if (!StreamingFragment.streamService.needsRestart) {
            fragment.playButton.setEnabled(true);
            fragment.playButton.setVisibility(View.VISIBLE);
            fragment.pauseButton.setEnabled(true);
            fragment.pauseButton.setVisibility(View.GONE);
            fragment.stopButton.setEnabled(true);
            fragment.stopButton.setVisibility(View.VISIBLE);
        }
    }
}
