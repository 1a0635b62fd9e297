/* Stand-in for the string-hiding runtime that the first commit calls; it decodes nothing and leaves the data as it is. */
package com.decoder.runtime;

public final class KeyedCharDecoder {
    public static char[] decode(long key, char[] data) {
        return data;
    }
}
