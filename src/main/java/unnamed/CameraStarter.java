package unnamed;

import android.preference.PreferenceManager;

/** Starts the camera preview once the camera may be used; restart replaces a running one, remember keeps it on with the stream. */
public class CameraStarter implements Runnable {
    public final StreamingFragment fragment;
    public final boolean restart;
    public final boolean remember;

    public CameraStarter(StreamingFragment fragment, boolean restart, boolean remember) {
        this.fragment = fragment;
        this.restart = restart;
        this.remember = remember;
    }

    @Override
    public void run() {
        if (StreamingFragment.streamService == null) {
            return;
        }
        if (restart) {
            StreamingFragment.streamService.restartCamera();
        } else {
            StreamingFragment.streamService.startCamera();
        }
        if (remember && fragment.getActivity() != null) {
            PreferenceManager.getDefaultSharedPreferences(fragment.getActivity()).edit()
                    .putBoolean("start_camera_with_stream_value", true).apply();
        }
    }
}
