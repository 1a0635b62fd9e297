/* Stand-in for the string-hiding runtime that the first commit calls; it decodes nothing and leaves the data as it is. */
package com.decoder.cipher;

public final class BlockCipher {
    public static void processBlock(char[] block, int[] keys, boolean decrypt) {
    }
}
