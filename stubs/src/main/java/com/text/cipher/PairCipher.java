/* Stand-in for the string-hiding runtime that the first commit calls; it decodes nothing and leaves the data as it is. */
package com.text.cipher;

public final class PairCipher {
    public static void decipher(char[] pair, char first, char second, char third, char fourth) {
    }
}
