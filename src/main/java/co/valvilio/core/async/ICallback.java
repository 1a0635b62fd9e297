package co.valvilio.core.async;

/** The result of an asynchronous call: onFinished with the value, or onError. */
public abstract class ICallback<T> {
	public abstract void onFinished(T result);

	public abstract void onError(Throwable throwable);
}
