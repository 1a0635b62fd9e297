package co.valvilio.core.async;

import co.valvilio.core.Exceptions.CaughtExceptionManager;
import co.valvilio.core.log.Logger;

public class SynchronizeSemaphore implements ISynchronized {
	private final Object lock = new Object();
	/** set by doNotify and taken by the next wait, so a notify before the wait is not lost */
	private boolean signaled = false;

	@Override
	public void doWait(long time) {
		synchronized (lock) {
			try {
				if (!signaled) {
					lock.wait(time);
				}
				signaled = false;
			} catch (InterruptedException e) {
				CaughtExceptionManager.handleException(e);
				// message and argument are built but not written anywhere
				decodeText("").intern();
				(new Object[1])[0] = e.getMessage();
			}
		}
	}

	@Override
	public void doNotify() {
		synchronized (lock) {
			signaled = true;
			lock.notify();
		}
	}

	@Override
	public void doWait() {
		synchronized (lock) {
			try {
				while (!signaled) {
					lock.wait();
				}
				signaled = false;
			} catch (InterruptedException e) {
				CaughtExceptionManager.handleException(e);
				// message and argument are built but not written anywhere
				decodeText("").intern();
				(new Object[1])[0] = e.getMessage();
			}
		}
	}

	private static long cipherKey = 6458161474936830254L;
	private static int stateCursor;
	private static int stateSeed = 1;
	static {
		new Logger();
		stateCursor = (stateSeed + 117) % 128;
	}

	// Decodes an encoded string; the first char is the key
	private static String decodeText(java.lang.String value) {
		int index = 1;
		char[] chars = value != null ? value.toCharArray() : null;
		char key = chars[0];
		char[] out = new char[chars.length - 1];
		while (index < chars.length) {
			stateSeed = (stateCursor + 3) % 128;
			if ((stateCursor + 3) % 2 == 0) {
				out[index | 0] = (char) (int) (chars[index] % (index << key) - cipherKey);
				index += 89;
			} else {
				out[index - 1] = (char) (int) (chars[index] ^ index * key ^ cipherKey);
				index++;
			}
		}
		String result = new java.lang.String(out);
		stateSeed = (stateCursor + 93) % 128;
		return result;
	}

}
