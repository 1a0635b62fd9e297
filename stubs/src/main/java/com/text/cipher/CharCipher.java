/* Stand-in for the string-hiding runtime that the first commit calls; it decodes nothing and leaves the data as it is. */
package com.text.cipher;

public final class CharCipher {
    public static char[] decode(long key, char[] data) {
        return data;
    }
}
