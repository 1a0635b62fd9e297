/*
 * Listens for package broadcasts and turns them into typed events for the callbacks kept by
 * EventCallbackBase. registerReceiver builds an IntentFilter from three decoded action strings and
 * one data scheme. Matching intents then reach handleIntent, which maps each action to
 * PackageInstalled, PackageRemoved or PackageUpdated and passes the intent to notifyEvent. Every
 * string is built at run time by decode from the static table, so registerReceiver and
 * handleIntent must decode the same offsets for the actions to match.
 */
package co.valvilio.core.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import co.valvilio.core.async.ICallback;
import co.valvilio.core.log.Logger;

public class PackageEventsReceiver extends EventCallbackBase {
	/**
	 * stepIndex and lastStep are static step counters shared by all instances. Each update takes a
	 * sum modulo 128, so they stay in 0 to 127, and in decode the parity of stepIndex selects the
	 * formula.
	 */
	private static int stepIndex;
	/**
	 * Multiplier used in decode, where character i is mixed with i * decodeKey, so the mask
	 * changes from one position to the next.
	 */
	private static long decodeKey;
	private static char[] encodedChars;
	private static int lastStep;

	@Override
	public boolean hasCallbacks(GenericEventType eventType) {
		int step = lastStep + 123;
		stepIndex = step % 128;
		int parity = step % 2;
		// The answer comes only from the base class; the counter steps before and after it do not
		// change it.
		boolean hasCallbacks = super.hasCallbacks(eventType);
		int step2 = stepIndex + 73;
		lastStep = step2 % 128;
		if ((step2 % 2 == 0 ? 0 : 1) != 1) {
		}
		return hasCallbacks;
	}

	@Override
	public boolean isRegistered(GenericEventType eventType, String key) {
		int step = stepIndex + 65;
		lastStep = step % 128;
		int parity = step % 2;
		boolean isRegistered = super.isRegistered(eventType, key);
		int step2 = stepIndex + 7;
		lastStep = step2 % 128;
		if ((step2 % 2 == 0 ? 1 : 0) != 1) {
		}
		return isRegistered;
	}

	@Override
	public void setReturnCallbackOnDefaultThread(boolean allCallbacks) {
		int step = lastStep + 77;
		stepIndex = step % 128;
		int parity = step % 2;
		super.setReturnCallbackOnDefaultThread(allCallbacks);
		int step2 = stepIndex + 1;
		lastStep = step2 % 128;
		if (step2 % 2 == 0) {
		}
	}

	@Override
	public void registerReceiver(Context context) {
		// The constructor takes the first action and addAction adds the other two; handleIntent
		// decodes the same offsets (0, 35, 72) again to tell them apart. addDataScheme means only
		// intents whose data URI has that scheme are delivered.
		IntentFilter f = new IntentFilter(decode(0, 35, '\u6fb7').intern());
		f.addAction(decode(35, 37, '\u2631').intern());
		f.addAction(decode(72, 38, '\u7618').intern());
		f.addDataScheme(decode(110, 7, '\0').intern());
		context.registerReceiver(this, f);
		int i = stepIndex + 95;
		lastStep = i % 128;
		if (i % 2 == 0) {
		}
	}

	@Override
	public void unregisterReceiver(Context context) {
		int i = stepIndex + 119;
		lastStep = i % 128;
		if ((i % 2 == 0 ? 2 : 24) != 2) {
			context.unregisterReceiver(this);
			return;
		}
		context.unregisterReceiver(this);
		((PackageEventsReceiver) null).superHashCode();
	}

	@Override
	final void handleIntent(Context context, Intent intent) {
		try {
			decode(117, 16, '\ueb8a').intern();
			String action = intent.getAction();
			Uri data = intent.getData();
			// Without a data URI no event is raised, and control falls through to the end of the
			// method.
			if ((data == null ? 0 : 1) != 0) {
				String schemeSpecificPart = data.getEncodedSchemeSpecificPart();
				decode(165, 22, '\0').intern();
				decode(187, 1, '\0').intern();
				decode(188, 25, '\0').intern();
				int i = stepIndex + 55;
				lastStep = i % 128;
				int i1 = i % 2;
				int i2 = 23;
				try {
					// Reflection calls a no-argument method, named by decoded strings, on the
					// context. An InvocationTargetException is unwrapped, so the method's own
					// exception is rethrown and the outer catch lets it escape unchecked.
					Class.forName(decode(213, 23, '\uc1c3').intern()).getMethod(decode(236, 14, '\0').intern(), null)
							.invoke(context, null);
				} catch (Throwable e) {
					Throwable cause = e.getCause();
					if (cause != null) {
						throw cause;
					}
					throw e;
				}
				// The extra defaults to false when absent, so an intent without it counts as not
				// replacing.
				boolean replacing = intent.getBooleanExtra(decode(250, 30, '\u47c0').intern(), false);
				// The first action leads to the install path at the bottom, the second to removal
				// and the third to update; any other action returns with no event.
				if ((action.equals(decode(0, 35, '\u6fb7').intern()) ? 11 : 73) != 11) {
					if (action.equals(decode(35, 37, '\u2631').intern())) {
						int i3 = stepIndex + 35;
						lastStep = i3 % 128;
						int i4 = i3 % 2;
						// A removal with replacing set raises no event; otherwise PackageRemoved
						// is sent.
						if ((replacing ? 45 : i2) != 45) {
							notifyEvent(GenericEventType.PackageRemoved, intent);
							return;
						}
						int i5 = lastStep + 9;
						stepIndex = i5 % 128;
						int i6 = i5 % 2;
						decode(309, 31, '\ue48d').intern();
						return;
					}
					if ((!action.equals(decode(72, 38, '\u7618').intern()) ? 34 : 38) != 34) {
						Object obj;
						try {
							obj = Class.forName(decode(213, 23, '\uc1c3').intern())
									.getMethod(decode(236, 14, '\0').intern(), null).invoke(context, null);
						} catch (Throwable e) {
							Throwable cause = e.getCause();
							if (cause != null) {
								throw cause;
							}
							throw e;
						}
						// A match with the reflected value only triggers a decode, and
						// PackageUpdated is sent in either case.
						if ((schemeSpecificPart.equals(obj) ? 57 : 33) == 57) {
							int i3 = stepIndex + 3;
							lastStep = i3 % 128;
							int i4 = i3 % 2;
							decode(340, 11, '\0').intern();
						}
						notifyEvent(GenericEventType.PackageUpdated, intent);
					}
					return;
				}
				// Same rule as for removal: an install with replacing true is skipped and no event
				// is sent.
				if (replacing) {
					decode(280, 29, '\0').intern();
					return;
				}
				notifyEvent(GenericEventType.PackageInstalled, intent);
				return;
			}
			int i = lastStep + 65;
			stepIndex = i % 128;
			if (i % 2 != 0) {
			}
			decode(133, 32, '\u60c5').intern();
		} catch (Throwable thrown) {
			// Checked throwables from reflection leave through sneakyThrow without a throws
			// clause.
			throw sneakyThrow(thrown);
		}
	}

	@Override
	final boolean handlesEvent(GenericEventType eventType) {
		int i = stepIndex + 29;
		lastStep = i % 128;
		int i1 = i % 2;
		decode(351, 18, '\ub4ac').intern();
		int i2 = 0;
		// Returns true for the three package events and AllPackageEvents, and false for every
		// other event type.
		switch (eventType) {
			case PackageInstalled:
			case PackageUpdated:
			case PackageRemoved:
			case AllPackageEvents: {
				int i3 = lastStep + 31;
				stepIndex = i3 % 128;
				if ((i3 % 2 == 0 ? 1 : i2) != 0) {
				}
				return true;
			}
			default:
				return false;
		}
	}

	// Decodes an entry of the encoded string table.
	private static String decode(int offset, int length, char key) {
		char[] cs = new char[length];
		int i2 = stepIndex + 23;
		lastStep = i2 % 128;
		if (i2 % 2 == 0) {
		}
		int i3 = 0;
		while (i3 < length) {
			// Only lastStep changes inside the loop, so the parity of stepIndex + 103 holds for
			// the whole call. With stepIndex 0 the sum is 103, which is odd, so each character
			// comes from the XOR line: encodedChars[offset + i] ^ (i * decodeKey) ^ key, cast to
			// char so that only the low 16 bits remain.
			int i4 = stepIndex + 103;
			lastStep = i4 % 128;
			if ((i4 % 2 == 0 ? 0 : 1) != 1) {
				cs[i3] = (char) (int) (encodedChars[offset >> i3] % (i3 + decodeKey) & key);
				i3 += 114;
				continue;
			}
			cs[i3] = (char) (int) (encodedChars[offset + i3] ^ i3 * decodeKey ^ key);
			i3++;
		}
		return new String(cs);
	}

	@Override
	final void dispatchCallback(GenericEventType eventType, ICallback<Intent> callback) {
		int i = lastStep + 29;
		stepIndex = i % 128;
		if ((i % 2 != 0 ? 63 : 66) != 63) {
		}
	}

	// Rethrows any throwable without declaring it.
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// T is inferred as an unchecked type at the call site, so any Throwable gets past the
		// compiler. The RuntimeException return is never produced; it lets callers write throw
		// sneakyThrow(...).
		throw (T) thrown;
	}

	private int superHashCode() {
		return super.hashCode();
	}

	static {
		// Sets the counter seed and the decode inputs before any method can call decode.
		lastStep = 1;
		decodeKey = 2839636164050250914L;
		encodedChars = new char[]{};
		new Logger();
		int i = stepIndex + 109;
		lastStep = i % 128;
		if (i % 2 == 0) {
		}
	}
}
