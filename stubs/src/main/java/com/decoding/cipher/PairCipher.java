/* Stand-in for the string-hiding runtime that the first commit calls; it decodes nothing and leaves the data as it is. */
package com.decoding.cipher;

public final class PairCipher {
    public static void transform(char[] pair, char first, char second, char third, char fourth) {
    }
}
