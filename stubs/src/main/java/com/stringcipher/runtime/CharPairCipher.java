/* Stand-in for the string-hiding runtime that the first commit calls; it decodes nothing and leaves the data as it is. */
package com.stringcipher.runtime;

public final class CharPairCipher {
    public static void decipher(char[] pair, char first, char second, char third, char fourth) {
    }
}
