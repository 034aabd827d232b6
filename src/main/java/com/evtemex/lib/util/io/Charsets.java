/*
 * Holds one shared UTF-8 Charset, so callers need not look it up by name.
 */
package com.evtemex.lib.util.io;

import java.nio.charset.Charset;

public class Charsets {

    /** The charset of every request and response body. */
    public static final Charset DEFAULT = Charset.forName("UTF-8");
}
