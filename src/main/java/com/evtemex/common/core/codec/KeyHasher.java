/*
 * Turns any string key into a 32-character hex MD5 string, so keys of any length and content map
 * to one fixed form.
 */
package com.evtemex.common.core.codec;

import java.security.MessageDigest;

public class KeyHasher {

    /**
     * The lower-case hex MD5 of the key's UTF-8 bytes, or the key's hash code if MD5 fails.
     */
    public static String hash(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff keeps each byte in 0..255, so a byte of -1 prints as "ff" and
                // every byte gives exactly two digits.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            return String.valueOf(key.hashCode());
        }
    }
}
