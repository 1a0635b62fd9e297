/*
 * Base for a unit of work that produces an R from execute(), carrying a fixed integer token, an
 * optional context and a Status. It also carries timing that updateStatus records as the status
 * changes.
 */
package co.valvilio.core.async;

import co.valvilio.core.util.IContext;
import co.valvilio.core.util.Status;

public abstract class Task<R> extends ICallback<R> {

	private final int token;
	private Status status;
	private IContext context;
	private long startTime;
	private long runStartTime;
	private long totalDuration;
	private long runDuration;

	public Task(int token) {
		this(token, null);
	}

	public Task(int token, IContext context) {
		this.token = token;
		this.context = context;
		this.status = Status.Initialize;
		this.startTime = System.currentTimeMillis();
	}

	public void setContext(IContext context) {
		this.context = context;
	}

	public IContext getContextSdk() {
		return context;
	}

	public int getToken() {
		return token;
	}

	public abstract R execute();

	/**
	 * Each status sets or reads a timestamp: Pending resets startTime, Running sets runStartTime,
	 * and either finished status computes both durations. Example: Pending at 1000, Running at
	 * 1200, FinishedSuccessfully at 1500 gives totalDuration 500 and runDuration 300.
	 */
	final void updateStatus(Status status) {
		this.status = status;

		long now = System.currentTimeMillis();

		if (status == Status.FinishedSuccessfully || status == Status.FinishedWithError) {
			totalDuration = now - startTime;
			runDuration = now - runStartTime;
		} else if (status == Status.Pending) {
			startTime = now;
		} else if (status == Status.Running) {
			runStartTime = now;
		}
	}

	final long getTotalDuration() {
		return totalDuration;
	}

	final long getRunDuration() {
		return runDuration;
	}

	public Status getTaskStatus() {
		return status;
	}
}
