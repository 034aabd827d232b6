/*
 * Thin wrapper over android.util.Base64 decoding with the DEFAULT flags.
 */
package com.evtemex.lib.util.codec;

import android.util.Base64;

public class CodecUtils {

    /**
     * Decodes Base64 text; line breaks in it are allowed.
     */
    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }
}
