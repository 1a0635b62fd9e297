package co.valvilio.core.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import co.valvilio.core.async.ICallback;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A receiver that keeps callbacks by event type and tag. onReceive keeps the intent and hands it to
 * the subclass, which reports its events through notifyEvent; a callback registered later is told
 * at once when the subclass finds its event already in force.
 */
public abstract class EventCallbackBase extends BroadcastReceiver {
	private final Map<GenericEventType, Map<String, ICallback<Intent>>> callbacks =
			new EnumMap<GenericEventType, Map<String, ICallback<Intent>>>(GenericEventType.class);
	private volatile Intent lastIntent;
	private volatile boolean returnOnDefaultThread = false;

	public boolean hasCallbacks(GenericEventType event) {
		synchronized (callbacks) {
			Map<String, ICallback<Intent>> tagged = callbacks.get(event);
			return tagged != null && !tagged.isEmpty();
		}
	}

	public boolean isRegistered(GenericEventType event, String tag) {
		synchronized (callbacks) {
			Map<String, ICallback<Intent>> tagged = callbacks.get(event);
			return tagged != null && tagged.containsKey(tag);
		}
	}

	/** With true, callbacks run on the main thread instead of the thread that saw the event. */
	public void setReturnCallbackOnDefaultThread(boolean returnOnDefThread) {
		returnOnDefaultThread = returnOnDefThread;
	}

	public abstract void registerReceiver(Context context);

	public abstract void unregisterReceiver(Context context);

	public void registerCallback(GenericEventType event, String tag, ICallback<Intent> callback) {
		if (!handlesEvent(event)) {
			return;
		}
		synchronized (callbacks) {
			Map<String, ICallback<Intent>> tagged = callbacks.get(event);
			if (tagged == null) {
				tagged = new LinkedHashMap<String, ICallback<Intent>>();
				callbacks.put(event, tagged);
			}
			tagged.put(tag, callback);
		}
		if (lastIntent != null) {
			dispatchCallback(event, callback);
		}
	}

	public void unregisterCallback(GenericEventType event, String tag) {
		synchronized (callbacks) {
			Map<String, ICallback<Intent>> tagged = callbacks.get(event);
			if (tagged != null) {
				tagged.remove(tag);
			}
		}
	}

	protected Intent getLastIntent() {
		return lastIntent;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		lastIntent = intent;
		handleIntent(context, intent);
	}

	void notifyEvent(GenericEventType event, final Intent intent) {
		ICallback<Intent>[] targets;
		synchronized (callbacks) {
			Map<String, ICallback<Intent>> tagged = callbacks.get(event);
			if (tagged == null) {
				return;
			}
			targets = tagged.values().toArray(new ICallback[0]);
		}
		for (final ICallback<Intent> callback : targets) {
			if (returnOnDefaultThread) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						callback.onFinished(intent);
					}
				});
			} else {
				callback.onFinished(intent);
			}
		}
	}

	abstract boolean handlesEvent(GenericEventType event);

	abstract void handleIntent(Context context, Intent intent);

	abstract void dispatchCallback(GenericEventType event, ICallback<Intent> callback);
}
