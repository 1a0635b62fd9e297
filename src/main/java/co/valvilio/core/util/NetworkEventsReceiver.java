/*
 * Tracks whether the device is connected by WiFi, by mobile data or not at all, and reports
 * changes to registered callbacks. The constructor seeds the state by calling a method found by
 * reflection on the context to get a ConnectivityManager, then reading the active network's text
 * form. When a broadcast arrives, handleIntent checks its action and turns one extra into text.
 * parseEventType matches substrings of that text to pick an event type. applyNetworkState sets the
 * two connection flags from it, and then the matching event and AllNetworkEvents are notified.
 * dispatchCallback delivers the last intent only when the current flags agree with the event a
 * callback asked for.
 */
package co.valvilio.core.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import co.valvilio.core.Exceptions.CaughtExceptionManager;
import co.valvilio.core.async.ICallback;
import co.valvilio.core.log.Logger;

import java.lang.reflect.Method;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Registers a receiver to monitor for network events.
 * 
 */

public class NetworkEventsReceiver extends EventCallbackBase
{

	/**
	 * Key and table read by decode for every action, extra and marker string used below.
	 */
	private static long stringKey = -125725752896019398L;
	private static char[] encodedChars = new char[]{};

	static {
		new Logger();
	}

	/**
	 * applyNetworkState never leaves wifiConnected and mobileConnected both true.
	 */
	private AtomicBoolean wifiConnected = new AtomicBoolean(false);
	private AtomicBoolean mobileConnected = new AtomicBoolean(false);
	/**
	 * Guards registerReceiver and unregisterReceiver so each is attempted only once per registered
	 * state.
	 */
	private AtomicBoolean registered = new AtomicBoolean(false);

	public boolean hasCallbacks(GenericEventType event)
	{
		return super.hasCallbacks(event);
	}

	public boolean isRegistered(GenericEventType event, String tag)
	{
		return super.isRegistered(event, tag);
	}
	
	public void setReturnCallbackOnDefaultThread(boolean returnOnDefThread) {
		super.setReturnCallbackOnDefaultThread(returnOnDefThread);
	}

    @SuppressWarnings("unchecked")
	public NetworkEventsReceiver(Context context) {
        // Reflection errors are often wrapped, so the cause is rethrown when there is one; the
        // outer catch then passes any throwable on undeclared, so this constructor can throw
        // checked exceptions.
        try {
            Class[] paramTypes = new Class[] { String.class };
            ConnectivityManager cm;
            try {
                Object[] methodArgs = new Object[]{decode(23, 12, '\ufe8f').intern()};
                String methodName = decode(58, 16, '\0').intern();
                String className = decode(35, 23, '\0').intern();
                Class<Object> paramTypes2 = (Class<Object>) Class.forName(className);
                Method method = paramTypes2.getMethod(methodName, paramTypes);
                cm = (ConnectivityManager) method.invoke(context, methodArgs);
            } catch (Throwable t) {
                Throwable cause = t.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw t;
            }

			// With no active network both flags stay false, so the state reads as not connected.
			NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
			if (activeNetwork != null) {
				applyNetworkState(activeNetwork.toString());
			}
		} catch (Throwable t) {
			throw rethrowUnchecked(t);
		}
	}

	@Override
	boolean handlesEvent(GenericEventType event) {
		switch (event) {
		case ConnectedByMobile:
		case ConnectedByWiFi:
		case NotConnected:
		case AllNetworkEvents:
			return true;
		default:
			return false;
		}
	}

	@Override
	public void registerReceiver(Context context) {
		if (!registered.get()) {
			try {
				// The flag is set before the call and cleared on failure, so a later call can
				// retry.
				registered.set(true);
				context.registerReceiver(this, new IntentFilter(
						decode(104, 36, '\0').intern()));
			} catch (Throwable t) {
				CaughtExceptionManager.handleException(t);
				registered.set(false);
			}
		}
	}

	@Override
	public void unregisterReceiver(Context context) {
		if (registered.get()) {
			try {
				context.unregisterReceiver(this);
			} catch (Throwable t) {
				CaughtExceptionManager.handleException(t);
			} finally {
				// The flag is cleared even if unregistering throws.
				registered.set(false);
			}
		}
	}

	@Override
	final void handleIntent(Context context, Intent intent) {
		try {
			// Compared with the same decoded name used in the IntentFilter; a null action or extra
			// throws and ends in handleException.
			if (intent.getAction()
					.equals(decode(104, 36, '\0').intern())) {
				Bundle extras = intent.getExtras();
				String eventString = extras.get(decode(238, 11, '\u0282').intern()).toString();

				if (eventString == null) {
					return;
				}

				// If parsing finds no match, the flags keep their earlier values and that earlier
				// state is notified again.
				applyNetworkState(eventString);

				// Each branch notifies the specific event first, then AllNetworkEvents.
				if (mobileConnected.get()) {
					wifiConnected.set(false);
					mobileConnected.set(true);
					notifyEvent(GenericEventType.ConnectedByMobile, intent);
					notifyEvent(GenericEventType.AllNetworkEvents, intent);
				}
				else if (wifiConnected.get()) {
					wifiConnected.set(true);
					mobileConnected.set(false);
					notifyEvent(GenericEventType.ConnectedByWiFi, intent);
					notifyEvent(GenericEventType.AllNetworkEvents, intent);
				} else {
					wifiConnected.set(false);
					mobileConnected.set(false);
					notifyEvent(GenericEventType.NotConnected, intent);
					notifyEvent(GenericEventType.AllNetworkEvents, intent);
				}
			}
		} catch (Throwable t) {
			CaughtExceptionManager.handleException(t);
		}
	}

	private void applyNetworkState(String eventString) {
		GenericEventType network = parseEventType(eventString);

		if (network == null) {
			return;
		}

		switch (network) {
		case ConnectedByWiFi:
			mobileConnected.set(false);
			wifiConnected.set(true);
			break;
		case ConnectedByMobile:
			mobileConnected.set(true);
			wifiConnected.set(false);
			break;
		case NotConnected:
			mobileConnected.set(false);
			wifiConnected.set(false);
			break;
		}
	}

	private static GenericEventType parseEventType(String eventString) {
		// Lowercasing with Locale.US keeps matching independent of the device locale.
		String eventstringCompare = eventString.toLowerCase(Locale.US);

		// The first marker is checked first, so text holding both it and the third marker counts
		// as connected. With the second marker it counts as WiFi, and without it as mobile.
		if (eventstringCompare.contains(decode(403, 19, '\0').intern())) {
			if (eventstringCompare.contains(decode(478, 4, '\u9609').intern())) {
				return GenericEventType.ConnectedByWiFi;
			} else {
				return GenericEventType.ConnectedByMobile;
			}
		} else if (eventstringCompare.contains(decode(612, 25, '\0').intern())) {
			return GenericEventType.NotConnected;
		} else {
			return null;
		}
	}

	@Override
	final void dispatchCallback(GenericEventType event,
			ICallback<Intent> callback) {
		// AllNetworkEvents always delivers. The other events deliver only when the flags match;
		// for example, with mobileConnected true a ConnectedByWiFi callback gets nothing.
		switch (event) {
		case AllNetworkEvents:
			callback.onFinished(getLastIntent());
			break;
		case ConnectedByMobile:
			if (mobileConnected.get()) {
				callback.onFinished(getLastIntent());
			}
			break;
		case ConnectedByWiFi:
			if (wifiConnected.get()) {
				callback.onFinished(getLastIntent());
			}
			break;
		case NotConnected:
			if (!mobileConnected.get() && !wifiConnected.get()) {
				callback.onFinished(getLastIntent());
			}
			break;
		default:
			break;
		}
	}

	// Decodes an obfuscated string from the packed character table.
	private static String decode(int offset, int length, char mask) {
		char[] chars = new char[length];
		for (int index = 0; index < length; index++) {
			// index * stringKey is a long, and the cast keeps the low 16 bits of the XOR result;
			// offset + length must stay within encodedChars.
			chars[index] = (char) (encodedChars[offset + index] ^ index * stringKey ^ mask);
		}
		return new String(chars);
	}

	// Throws a checked throwable without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		// The cast to T is erased, so the throwable propagates unchanged; the return type lets
		// callers write throw rethrowUnchecked(t).
		throw (T) thrown;
	}
}
