package unnamed;

/**
 * Reacts to the stream stopping by refreshing the fragment and broadcasting the stopped state.
 */
public class StoppedStateCallback extends StreamSession.StateCallback {
    public final StreamingFragment.StopAction owner;

    public StoppedStateCallback(StreamingFragment.StopAction owner) {
        this.owner = owner;
    }

    @Override
    public void onStateChanged(String state) {
        // A fragment that is no longer added gets neither the view update nor the message.
        if (this.owner.fragment.isAdded()) {
            StreamingFragment.updateViews(this.owner.fragment);
            StreamingFragment.streamService.setMessage("STATE//STOPPED");
        }
    }
}
