/*
 * Reads the network operator code, the SIM operator code and the roaming flag from a
 * TelephonyManager, and returns them in a NetworkOperatorDetails. The lookup name, the class name
 * and the method name are all built at run time by DecodeString. Each failure path returns null.
 * Every call also updates the static branch counters that DecodeString reads.
 */
package co.valvilio.core.util;

import android.content.ContextWrapper;
import android.telephony.TelephonyManager;

import co.valvilio.core.log.Logger;

import com.decoder.runtime.KeyStream;

/**
 * Class of utility methods for contructor details about the network operator used by the phone.
 * 
 */
public class NetworkOperatorUtil {
    /* Branch bookkeeping updated on every call. */
    private static int branchCounter;
    /**
     * Each counter is set to the other plus a constant, modulo 128, so both stay in 0..127.
     */
    private static int branchState;
    private static long stringKey;

    static {
        branchState = 1;
        // XORed into every character DecodeString produces; the char cast keeps only its low 16
        // bits.
        stringKey = 3081436349575108854L;
        new Logger();
        // branchCounter is still 0 during class initialisation, so branchState becomes 123.
        branchState = (branchCounter + 123) % 128;
    }

    /**
     * Get details of the network operator.
     *
     * @param context Wrapped ContextWrapper.
     *
     * @return NetworkOperatorDetails returned which contains the details of the network operator,
     *         or null if they could not be read.
     */
    public static NetworkOperatorDetails getPhoneOperatorDetails(IContext context) {
        branchCounter = (branchState + 93) % 128;
        ContextWrapper contextWrapper;
        String lookupName;
        // The context and the decoded lookup name share one try, so a Throwable from either of
        // them returns null.
        try {
            contextWrapper = context.getContext();
            lookupName = DecodeString("", 1584545717, '\u2569', "", "").intern();
        } catch (Throwable e) {
            DecodeString("", 0, '\0', "", "").intern();
            return null;
        }
        branchCounter = (branchState + 25) % 128;
        Object telephonyManager;
        try {
            // Looks up a one-String-argument method by its decoded name and invokes it on the
            // context wrapper with lookupName; the Object it returns is cast only after the null
            // check below.
            telephonyManager = Class.forName(DecodeString("", 0, '\u09eb', "", "").intern())
                    .getMethod(DecodeString("", 0, '\u8dbc', "", "").intern(), String.class)
                    .invoke(contextWrapper, lookupName);
        } catch (Throwable e) {
            DecodeString("", 0, '\0', "", "").intern();
            return null;
        }
        try {
            // A null result skips this block and reaches the trailing null returns.
            if (telephonyManager != null) {
                TelephonyManager telephonyManager1 = (TelephonyManager) telephonyManager;
                String phoneOperator = telephonyManager1.getNetworkOperator();
                String simOperator = telephonyManager1.getSimOperator();
                boolean roaming = telephonyManager1.isNetworkRoaming();

                return new NetworkOperatorDetails(phoneOperator, simOperator, roaming);
            }
        } catch (Throwable e) {
            DecodeString("", 0, '\0', "", "").intern();
            return null;
        }
        // Reached only when the reflective call returned null.
        branchCounter = (branchState + 57) % 128;
        try {
            DecodeString("", 0, '\0', "", "").intern();
            return null;
        } catch (Throwable e) {
            /* Decoding failed; it is attempted once more below. */
        }
        DecodeString("", 0, '\0', "", "").intern();
        return null;
    }


    /**
     * Networkoperator details.
     */
    public static final class NetworkOperatorDetails {
        /**
         * The PhoneOperatorDetails
         */
        public String phoneOperatorDetails;
        /**
         * The SimOperator details
         */
        public String simOperatorDetails;
        /**
         * The IsRoaming details
         */
        public boolean isRoaming;


        /**
         * Package-private, so only code in this package creates details, but its fields stay
         * public and writable.
         */
        NetworkOperatorDetails(String phoneOperatorDetails,
                               String simOperatorDetails,
                               boolean isRoaming) {
            this.phoneOperatorDetails = phoneOperatorDetails;
            this.simOperatorDetails = simOperatorDetails;
            this.isRoaming = isRoaming;
        }

    }

    /**
     * Decodes the string {@code str} with a key taken from {@code str3} and a state taken from {@code str2}.
     */
    private static String DecodeString(String str, int number, char c, String str2, String str3) {
        // The key comes from str3 and the state from str2; both are working copies that
        // KeyStream.advance changes at each index.
        char[] keyChars = null;
        if (str3 != null) {
            branchState = (branchCounter + 27) % 128;
            keyChars = str3.toCharArray();
        }
        char[] stateChars = null;
        if (str2 != null) {
            branchState = (branchCounter + 119) % 128;
            stateChars = str2.toCharArray();
        }
        char[] input = str != null ? str.toCharArray() : null;
        char[] key = keyChars.clone();
        char[] state = stateChars.clone();
        // c is folded into the first key character and number is added to the third state
        // character, so the same str2 and str3 give a different keystream for each (c, number)
        // pair.
        key[0] = (char) (c ^ key[0]);
        state[2] += (char) number;
        int length = input.length;
        char[] output = new char[length];
        branchState = (branchCounter + 61) % 128;

        int index = 0;
        while (index < length) {
            // The parity of branchCounter + 121 picks the path; for example, with branchCounter 0
            // the step is 121, which is odd, so one character is decoded and index moves forward
            // by one.
            int step = branchCounter + 121;
            branchState = step % 128;
            if (step % 2 != 0) {
                KeyStream.advance(key, state, index);
                output[index] = (char) (input[index] ^ key[(index + 3) % 4] ^ stringKey);
                index++;
                continue;
            }
            KeyStream.advance(key, state, index);
            output[index] = (char) ((input[index] & key[(index | 3) << 4]) - stringKey);
            index += 60;
        }

        return new String(output);
    }
}
