/* Stand-in for the string-hiding runtime that the first commit calls; it decodes nothing and leaves the data as it is. */
package com.text.cipher;

/** Every position is 0: no cell is looked up from a key. */
public final class GridCipher {
    public static int rowOf(char c, char size) {
        return 0;
    }

    public static int columnOf(char c, char size) {
        return 0;
    }

    public static int shift(int index, char size) {
        return index;
    }

    public static int cellAt(int row, int column, char size) {
        return 0;
    }
}
