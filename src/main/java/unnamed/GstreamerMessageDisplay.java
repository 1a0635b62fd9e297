package unnamed;

import android.view.View;

/**
 * Follows the service's status messages on the buttons: PLAYING offers pause, PAUSED offers play,
 * STOPPED marks stop; between STREAMING_REQUEST_INIT and its end they are off.
 */
public class GstreamerMessageDisplay implements Runnable {
    public final StreamingFragment fragment;
    public final String message;

    public GstreamerMessageDisplay(StreamingFragment fragment, String message) {
        this.fragment = fragment;
        this.message = message;
    }

    @Override
    public void run() {
        if (!fragment.isAdded() || fragment.playButton == null) {
            return;
        }
        String[] parts = message.split("//");
        if (parts[0].equals("STATE") && parts.length > 1) {
            if (StreamingFragment.streamService != null && StreamingFragment.streamService.needsRestart) {
                // the free time is over: its panel replaces the streaming panel
                new ViewsUpdater(fragment).run();
            }
            if (parts[1].equals("PLAYING") && canControl()) {
                enable(true);
                fragment.playButton.setSelected(true);
                fragment.playButton.setVisibility(View.GONE);
                fragment.pauseButton.setSelected(false);
                fragment.pauseButton.setVisibility(View.VISIBLE);
                fragment.stopButton.setSelected(false);
                fragment.stopButton.setVisibility(View.VISIBLE);
            } else if (parts[1].equals("PAUSED") && canControl()) {
                enable(true);
                fragment.playButton.setSelected(false);
                fragment.playButton.setVisibility(View.VISIBLE);
                fragment.pauseButton.setSelected(true);
                fragment.pauseButton.setVisibility(View.GONE);
                fragment.stopButton.setSelected(false);
                fragment.stopButton.setVisibility(View.VISIBLE);
            } else if (parts[1].equals("STOPPED")) {
                fragment.playButton.setSelected(false);
                fragment.pauseButton.setSelected(false);
                fragment.stopButton.setSelected(true);
            }
        } else if (parts[0].equals("STREAMING_REQUEST_INIT")) {
            enable(false);
        } else if (parts[0].equals("STREAMING_REQUEST_END")) {
            enable(true);
        }
    }

    private void enable(boolean enabled) {
        fragment.playButton.setEnabled(enabled);
        fragment.pauseButton.setEnabled(enabled);
        fragment.stopButton.setEnabled(enabled);
    }

    /** The buttons follow the state only while the free time lasts. */
    private static boolean canControl() {
        return StreamingFragment.streamService != null && !StreamingFragment.streamService.needsRestart;
    }
}
