/*
 * Tracks screen state from three broadcasts and passes each change on as typed events to callbacks
 * held by EventCallbackBase. registerReceiver subscribes to the decoded actions and seeds screenOn
 * from Utility.isScreenOn. handleIntent then updates the screenOn and userPresent flags and
 * notifies the matching event, followed by AllScreenEvents. dispatchCallback reads the same flags
 * to decide whether a callback receives getLastIntent at once. Strings come from decode, so the
 * filter and handleIntent must decode the same offsets.
 */
package co.valvilio.core.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import co.valvilio.core.async.ICallback;
import co.valvilio.core.log.Logger;

public class ScreenEventsReceiver extends EventCallbackBase {
	private static int lastStep = 1;
	private static long decodeKey = -4159476381780146352L;
	private static char[] encodedChars = {};
	private static int stepIndex;
	/**
	 * Per-instance flags: each recognized action sets screenOn, and userPresent is true only after
	 * the third action. Together they decide which callbacks dispatchCallback answers.
	 */
	private boolean screenOn = false;
	private boolean userPresent = false;

	@Override
	public boolean hasCallbacks(GenericEventType eventType) {
		int step = stepIndex + 7;
		lastStep = step % 128;
		if (step % 2 == 0) {
		}
		// The result comes only from the base class; the counter steps around it do not change it.
		boolean hasCallbacks = super.hasCallbacks(eventType);
		int step2 = lastStep + 11;
		stepIndex = step2 % 128;
		if (step2 % 2 != 0) {
		}
		return hasCallbacks;
	}

	@Override
	public boolean isRegistered(GenericEventType eventType, String key) {
		int step = stepIndex + 23;
		lastStep = step % 128;
		if ((step % 2 == 0 ? 0 : 1) != 0) {
			return super.isRegistered(eventType, key);
		}
		boolean isRegistered = super.isRegistered(eventType, key);
		((ScreenEventsReceiver) null).superHashCode();
		return isRegistered;
	}

	@Override
	public void setReturnCallbackOnDefaultThread(boolean allCallbacks) {
		int step = stepIndex + 67;
		lastStep = step % 128;
		if (step % 2 == 0) {
		}
		super.setReturnCallbackOnDefaultThread(allCallbacks);
		int step2 = lastStep + 25;
		stepIndex = step2 % 128;
		if (step2 % 2 != 0) {
		}
	}

	@Override
	public void registerReceiver(Context context) {
		IntentFilter f = new IntentFilter(decode(0, 31, '\udf38').intern());
		f.addAction(decode(31, 32, '\uacb7').intern());
		f.addAction(decode(63, 34, '\0').intern());
		context.registerReceiver(this, f);
		// screenOn is read directly here so that it has a value before the first intent arrives;
		// userPresent keeps its current value until then.
		screenOn = Utility.isScreenOn(context);
		int i = stepIndex + 63;
		lastStep = i % 128;
		if (i % 2 == 0) {
		}
	}

	@Override
	public void unregisterReceiver(Context context) {
		int i = stepIndex + 121;
		lastStep = i % 128;
		int i1 = i % 2;
		context.unregisterReceiver(this);
		int i2 = stepIndex + 83;
		lastStep = i2 % 128;
		if ((i2 % 2 == 0 ? 0 : 1) != 1) {
			((ScreenEventsReceiver) null).superHashCode();
		}
	}

	@Override
	final void handleIntent(Context context, Intent intent) {
		int i = 0;
		decode(97, 16, '\0').intern();
		String action = intent.getAction();

		// Screen-off clears both flags, then sends ScreenOff and after it AllScreenEvents, so
		// listeners for the specific event hear first.
		if (action.equals(decode(31, 32, '\uacb7').intern())) {
			decode(151, 22, '\0').intern();
			screenOn = false;
			userPresent = false;
			notifyEvent(GenericEventType.ScreenOff, intent);
			decode(219, 22, '\uc139').intern();
			notifyEvent(GenericEventType.AllScreenEvents, intent);
		}

		// The first filter action sets screenOn but clears userPresent.
		if (action.equals(decode(0, 31, '\udf38').intern())) {
			int step = stepIndex + 115;
			lastStep = step % 128;
			int parity = step % 2;
			decode(173, 21, '\u9a79').intern();
			screenOn = true;
			userPresent = false;
			notifyEvent(GenericEventType.ScreenOn, intent);
			decode(219, 22, '\uc139').intern();
			notifyEvent(GenericEventType.AllScreenEvents, intent);
		}

		// An action that matches none of the three returns without changing state or sending
		// anything.
		if ((action.equals(decode(63, 34, '\0').intern()) ? 1 : 0) != 1) {
			return;
		}
		decode(194, 25, '\0').intern();
		// The third action sets both flags to true and sends ScreenOnUser before AllScreenEvents.
		screenOn = true;
		userPresent = true;
		notifyEvent(GenericEventType.ScreenOnUser, intent);
		decode(219, 22, '\uc139').intern();
		notifyEvent(GenericEventType.AllScreenEvents, intent);
		int step = stepIndex + 13;
		lastStep = step % 128;
		if ((step % 2 != 0 ? 1 : i) != 0) {
		}
	}

	@Override
	final boolean handlesEvent(GenericEventType eventType) {
		int i = stepIndex + 125;
		lastStep = i % 128;
		int i1 = i % 2;
		decode(113, 18, '\0').intern();
		// Returns true for ScreenOff, ScreenOn, ScreenOnUser and AllScreenEvents; any other event
		// type returns false.
		switch (eventType) {
			case ScreenOff:
			case ScreenOn:
			case ScreenOnUser:
			case AllScreenEvents:
				return true;
			default: {
				int step = stepIndex + 123;
				lastStep = step % 128;
				if ((step % 2 == 0 ? 45 : 50) != 50) {
					((ScreenEventsReceiver) null).superHashCode();
				}
				return false;
			}
		}
	}

	@Override
	final void dispatchCallback(GenericEventType eventType, ICallback<Intent> callback) {
		decode(131, 20, '\u4fb5').intern();
		int i = 0;
		// Sends getLastIntent when the current flags match the event. For example, after the third
		// action both flags are true, so ScreenOn, ScreenOnUser and AllScreenEvents callbacks are
		// answered and ScreenOff callbacks are not. AllScreenEvents is answered in any state.
		switch (eventType) {
			case ScreenOff:
				if ((!screenOn ? 1 : i) != 0) {
					callback.onFinished(getLastIntent());
					return;
				}
				break;
			case ScreenOn:
				if (screenOn) {
					int i1 = lastStep + 87;
					stepIndex = i1 % 128;
					int i2 = i1 % 2;
					callback.onFinished(getLastIntent());
					int i3 = stepIndex + 3;
					lastStep = i3 % 128;
					if ((i3 % 2 == 0 ? 1 : i) != 0) {
						((ScreenEventsReceiver) null).superHashCode();
					}
					return;
				}
				break;
			case ScreenOnUser:
				if ((userPresent ? 1 : i) != 1) {
					break;
				}
				callback.onFinished(getLastIntent());
				return;
			case AllScreenEvents:
				callback.onFinished(getLastIntent());
				break;
			default:
				break;
		}
		int i1 = stepIndex + 59;
		lastStep = i1 % 128;
		if (i1 % 2 == 0) {
		}
	}

	// Decodes an entry of the encoded string table.
	private static String decode(int offset, int length, char key) {
		int i2 = lastStep + 1;
		stepIndex = i2 % 128;
		int i3 = i2 % 2;
		char[] cs = new char[length];
		// Character i4 is encodedChars[offset + i4] ^ (i4 * decodeKey) ^ key, cast to char so that
		// only the low 16 bits remain. At i4 = 0 the middle term is 0, so the first character is
		// encodedChars[offset] ^ key.
		for (int i4 = 0; (i4 < length ? 0 : 1) == 0; i4++) {
			cs[i4] = (char) (int) (encodedChars[offset + i4] ^ i4 * decodeKey ^ key);
		}
		String s = new String(cs);
		int i4 = stepIndex + 119;
		lastStep = i4 % 128;
		if (i4 % 2 == 0) {
		}
		return s;
	}

	private int superHashCode() {
		return super.hashCode();
	}

	static {
		new Logger();
		// lastStep already holds 1 from its field initializer, so stepIndex starts at (1 + 37) %
		// 128 = 38.
		int i = lastStep + 37;
		stepIndex = i % 128;
		if (i % 2 != 0) {
		}
	}
}
