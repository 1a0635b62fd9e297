/*
 * Turns alarm broadcasts into service starts. onReceive reads a job id extra from the incoming
 * intent and hands it to PlatformAlarmService.createIntent, while createIntent builds intents
 * aimed at this receiver that carry that extra. Both use the same extra key, produced by
 * decodeString. Every method also advances the shared counters seqA and seqB, each kept in 0..127
 * by modulo 128.
 */
package co.valvilio.com.evernote.android.job.v14;

import android.content.Context;
import android.content.Intent;

import co.valvilio.com.evernote.android.job.util.support.WakefulBroadcastReceiver;
import co.valvilio.core.log.ILogger;
import co.valvilio.core.log.Logger;

public class PlatformAlarmReceiver extends WakefulBroadcastReceiver {

    static final String EXTRA_JOB_ID = "";
    /**
     * Shared counter that each method rewrites. Its parity selects the branch in decodeString's
     * loop.
     */
    private static int seqA = 1;
    private static int xorMask = 48;
    private static final ILogger logger = new Logger(decodeString("", 8, 21, false, 150).intern());
    private static int seqB;

    static {
        // Seeds seqB from seqA's initial value. For example, (1 + 111) % 128 gives 112.
        int i = seqA + 111;
        seqB = i % 128;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent, or one without the job id extra, starts nothing. Only the counter at the
        // end is updated.
        if (intent != null) {
            int i = seqB + 107;
            seqA = i % 128;
            if (intent.hasExtra(decodeString("", 6, 12, false, 126).intern())) {
                // If the extra is somehow unreadable as an int, -1 is passed on as the job id.
                context.startService(PlatformAlarmService.createIntent(context, intent.getIntExtra(decodeString("", 6, 12, false, 126).intern(), -1)));
                return;
            }
        }
        int i2 = seqB + 15;
        seqA = i2 % 128;
    }

    static Intent createIntent(Context context, int jobId) {
        // Uses the same decoded key that onReceive looks up, so the receiver can read back the job
        // id.
        Intent putExtra = new Intent(context, PlatformAlarmReceiver.class).putExtra(decodeString("", 6, 12, false, 126).intern(), jobId);
        int i2 = seqB + 69;
        seqA = i2 % 128;
        if (i2 % 2 != 0) {
            return putExtra;
        }
        throw null;
    }

    // Decodes an obfuscated string: shifts and masks each character, rotates the result and optionally reverses it.
    private static String decodeString(String encoded, int rotation, int length, boolean reverse, int offset) {
        int i3 = seqA + 93;
        seqB = i3 % 128;
        char[] source = encoded != null ? encoded.toCharArray() : null;
        char[] cArr = new char[length];
        int index = 0;
        while (true) {
            if (index >= length) {
                break;
            }
            int i5 = seqA + 117;
            seqB = i5 % 128;
            // Takes the branch from the parity of the freshly updated counter, so the branch can
            // change on each character.
            if (i5 % 2 == 0) {
                cArr[index] = (char) (source[index] + offset);
                cArr[index] = (char) (cArr[index] - xorMask);
                index++;
            } else {
                cArr[index] = (char) (source[index] + offset);
                cArr[index] = (char) (cArr[index] | xorMask);
                index += 61;
            }
        }
        // Left-rotates by rotation positions. With length 12 and rotation 6, chars 0..5 move to
        // 6..11 and chars 6..11 move to 0..5.
        if (rotation > 0) {
            int i6 = length - rotation;
            char[] cArr2 = new char[length];
            System.arraycopy(cArr, 0, cArr2, 0, length);
            System.arraycopy(cArr2, 0, cArr, i6, rotation);
            System.arraycopy(cArr2, rotation, cArr, 0, i6);
        }
        char[] result;
        if (reverse) {
            seqB = (seqA + 49) % 128;
            result = new char[length];
            // Writes cArr back to front. For example, element length-1 becomes element 0.
            for (int i7 = 0; i7 < length; i7++) {
                result[i7] = cArr[(length - i7) - 1];
            }
        } else {
            result = cArr;
        }
        return new String(result);
    }
}
