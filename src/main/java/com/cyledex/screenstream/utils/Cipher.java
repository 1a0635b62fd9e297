/*
 * Shifts each letter around the 26-letter alphabet, keeping its case, and copies every other
 * character unchanged; decode shifts by 26 - offset, which undoes encode.
 */
package com.cyledex.screenstream.utils;

public class Cipher {

    public static String decode (String enc, int offset) {
        return encode(enc, 26 - offset);
    }

    public static String encode(String enc, int offset) {
        // Java's % can be negative, so adding 26 keeps the shift positive: encode("Ab", 3) uses 29
        // and gives "De", decode("De", 3) uses 49 and gives back "Ab".
        offset = offset % 26 + 26;
        StringBuilder encoded = new StringBuilder();
        int i;
        for (char i1 : enc.toCharArray()) {
            i = (int)i1;
            if (Character.isLetter(i1)) {
                if (Character.isUpperCase(i1)) {
                    encoded.append((char) ('A' + (i - 'A' + offset) % 26));
                } else {
                    encoded.append((char) ('a' + (i - 'a' + offset) % 26));
                }
            } else {
                encoded.append((char)i);
            }
        }

        return encoded.toString();
    }
}
