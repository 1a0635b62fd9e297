/*
 * Reacts to a connectivity-restored event by setting the shared manager's connected flag and then
 * asking the manager to process its queue, so that sending resumes. The order matters: the task
 * that processQueue schedules checks connected before it sends anything, so the flag must be set
 * first. A private static helper builds strings from slices of a static char table, and a second
 * helper rethrows any failure as unchecked.
 */
package co.valvilio.core.network;

import android.content.Intent;

import co.valvilio.core.async.SuccessCallback;

/**
 * Called when network comes back online
 */
final class ConnectedCallback extends SuccessCallback<Intent> {
    private static char[] encodedChars = {};
    private SendAndForgetManager manager;

    /**
     * Holds the manager whose flags and queue this callback drives; one instance is created per
     * manager.
     */
    ConnectedCallback(SendAndForgetManager manager) {
        this.manager = manager;
    }

    @Override
    public void onFinished(Intent result) {
        decode(new int[]{}, "", false).intern();
        // mark as connected
        manager.connected.set(true);

        // start processing the queue
        manager.processQueue();
    }

    // Decodes an obfuscated string; params holds offset, length, subtrahend and rotation
    private static String decode(int[] params, String mask, boolean reverse) {
        try {
            byte[] maskBytes = mask != null ? mask.getBytes("") : null;
            int offset = params[0];
            int length = params[1];
            int subtrahend = params[2];
            int rotation = params[3];
            char[] source = new char[length];
            // Takes the slice of length chars starting at offset in the shared table as the
            // working buffer.
            System.arraycopy(encodedChars, offset, source, 0, length);
            char[] decoded;
            if (maskBytes == null) {
                decoded = source;
            } else {
                decoded = new char[length];
                char previous = '\0';
                // When a mask is given, each char is rebuilt from the previous result: twice the
                // source char, plus the mask bit, minus the previous decoded char. For example,
                // source 5 with previous 3 and mask bit 1 gives 10 + 1 - 3 = 8.
                for (int i = 0; i < length; i++) {
                    if (maskBytes[i] == 1) {
                        decoded[i] = (char) ((source[i] << 1) + 1 - previous);
                    } else {
                        decoded[i] = (char) ((source[i] << 1) - previous);
                    }
                    previous = decoded[i];
                }
            }
            // Rotates left by rotation places. For "abcde" with rotation 2, split is 3: "cde"
            // moves to the front and "ab" to the end, giving "cdeab".
            if (rotation > 0) {
                char[] copy = new char[length];
                System.arraycopy(decoded, 0, copy, 0, length);
                int split = length - rotation;
                System.arraycopy(copy, 0, decoded, split, rotation);
                System.arraycopy(copy, rotation, decoded, 0, split);
            }
            char[] ordered;
            if (reverse) {
                ordered = new char[length];
                for (int i = 0; i < length; i++) {
                    ordered[i] = decoded[length - i - 1];
                }
            } else {
                ordered = decoded;
            }
            // Subtracts the same amount from every char, and only when that amount is positive.
            if (subtrahend > 0) {
                for (int i = 0; i < length; i++) {
                    ordered[i] -= params[2];
                }
            }
            return new String(ordered);
        } catch (Throwable thrown) {
            // Any failure, checked or not, reaches the caller unchanged.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so no cast check happens and the original throwable
        // propagates without being declared.
        throw (T) thrown;
    }
};
