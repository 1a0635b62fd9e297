/*
 * Renews entries of any class from the parent's registry by appending each to a request. Each
 * validate call moves the task through RenewalState values, and the task cancels itself once the
 * state is no longer active.
 */
package unnamed;

import java.io.IOException;
import java.util.logging.Logger;

/**
 * A renewal task active inside renewal parent.
 */
public class Renewer extends RenewableTask {

    static {
        Logger.getLogger(Renewer.class.getName());
    }

    public Renewer(RenewalParent renewalParent) {
        super(renewalParent, RenewableTask.DEFAULT_TTL);
        // Starts in ANNOUNCED and applies that state at once, before any validate call advances
        // it.
        taskState = RenewalState.ANNOUNCED;
        applyState(taskState);
    }

    /**
     * Detaches the state and cancels this task.
     */
    @Override
    public boolean cancel() {
        detachState();
        return super.cancel();
    }

    @Override
    public String describe() {
        return "Renewer(" + (parent != null ? parent.name : "") + ")";
    }

    @Override
    public void validate() {
        // Each call moves the state one step. When the new state is inactive, the task cancels,
        // which also detaches the state.
        taskState = taskState.advance();
        if (!taskState.isActive()) {
            cancel();
        }
    }

    @Override
    public Request renewAll(Request renewRequest) throws IOException {
        // Collects entries for this task's ttl and feeds the request through appendRenewal, so
        // each entry is added to the result of the previous one.
        for (Renewal renewal : parent.registry.collect(RenewalFilter.CLASS_ANY, true, ttl)) {
            renewRequest = appendRenewal(renewRequest, null, renewal);
        }
        return renewRequest;
    }

    @Override
    public Request renewWith(RenewalContext newContents, Request renewRequest) throws IOException {
        for (Renewal r : newContents.collectFor(RenewalFilter.CLASS_ANY, true, ttl, parent.registry)) {
            renewRequest = appendRenewal(renewRequest, null, r);
        }
        return renewRequest;
    }

    @Override
    public boolean canRenew() {
        // Renewal is allowed only while the parent is neither closing nor closed.
        return !parent.isClosing() && !parent.isClosed();
    }

    @Override
    public Request newRequest() {
        return new Request(33792);
    }

    @Override
    public void onError(final Throwable t) {
        // Any error is passed to the parent's recover rather than handled here.
        parent.recover();
    }

    @Override
    public String toString() {
        return describe() + " state: " + taskState;
    }

    @Override
    public String stateName() {
        return "renewing";
    }
}
