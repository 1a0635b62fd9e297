package co.valvilio.core.async;

import co.valvilio.core.Exceptions.CaughtExceptionManager;

/** A callback that only handles success; errors go to CaughtExceptionManager. */
public abstract class SuccessCallback<T> extends ICallback<T> {
	@Override
	public void onError(Throwable throwable) {
		CaughtExceptionManager.handleException(throwable);
	}
}
