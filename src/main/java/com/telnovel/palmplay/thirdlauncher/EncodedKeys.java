/*
 * Builds a static byte array once, at class load, from a fixed char array.
 */
package com.telnovel.palmplay.thirdlauncher;

final class EncodedKeys {
    static final byte[] KEY_BYTES;

    static {
        // placeholder key
        final char[] keyChars = {'K', 'E', 'Y', '_', 'H', 'E', 'R', 'E'};
        KEY_BYTES = new byte[keyChars.length];
        for (int i = 0; i < keyChars.length; i++) {
            // The cast keeps only the low 8 bits of each char.
            KEY_BYTES[i] = (byte) keyChars[i];
        }
    }
}
