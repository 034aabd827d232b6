/*
 * Copies byte streams and character streams and closes resources quietly. Byte copies run through
 * copyLarge and character copies through copyLargeReader, in 4096-element chunks, and readToString
 * decodes a stream into a StringBuilderWriter. The copy methods leave every stream they are given
 * open.
 */
package com.evtemex.io;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;

public class IOUtils {


    public static final char FILE_SEPARATOR;

    public static final String LINE_SEPARATOR;

    static {
        FILE_SEPARATOR = File.separatorChar;
        StringBuilderWriter buf = new StringBuilderWriter(4);
        PrintWriter out = new PrintWriter(buf);
        out.println();
        LINE_SEPARATOR = buf.toString();
        out.close();
    }

    public static void copy(InputStream input, Writer output)
            throws IOException {
        // Without a charset, InputStreamReader decodes with the platform default charset.
        InputStreamReader in = new InputStreamReader(input);
        copyReader(in, output);
    }

    public static void copyEncoded(InputStream input, Writer output,
                                   String encoding) throws IOException {
        if (encoding == null) {
            copy(input, output);
        } else {
            // An unknown encoding name throws UnsupportedEncodingException before any data is
            // read.
            InputStreamReader in = new InputStreamReader(input, encoding);
            copyReader(in, output);
        }
    }

    public static long copyLarge(InputStream input, OutputStream output)
            throws IOException {
        byte[] buffer = new byte[4096];
        long count = 0L;
        int n = 0;
        // read returns -1 only at end of stream, and the count is a long so that totals past 2 GB
        // do not overflow.
        while (-1 != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
            count += n;
        }
        return count;
    }

    public static int copyStream(InputStream input, OutputStream output)
            throws IOException {
        long count = copyLarge(input, output);
        // The whole stream is still copied; only the count is replaced, so 3,000,000,000 bytes
        // copied returns -1.
        if (count > Integer.MAX_VALUE) {
            return -1;
        }
        return (int) count;
    }

    public static int copyReader(Reader input, Writer output)
            throws IOException {
        long count = copyLargeReader(input, output);
        if (count > Integer.MAX_VALUE) {
            return -1;
        }
        return (int) count;
    }

    public static long copyLargeReader(Reader input, Writer output)
            throws IOException {
        char[] buffer = new char[4096];
        long count = 0L;
        int n = 0;
        while (-1 != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
            count += n;
        }
        return count;
    }

    /**
     * 用给定的encode格式来读取input，成String.
     */
    public static String readToString(InputStream input,
                                      String encoding) throws IOException {
        final StringBuilderWriter sw = new StringBuilderWriter();
        copyEncoded(input, sw, encoding);
        return sw.toString();
    }

    public static void closeQuietly(Closeable closeable) {
        // A null argument is ignored and an IOException from close is swallowed, but runtime
        // exceptions still propagate.
        try {
            if (closeable != null)
                closeable.close();
        } catch (IOException ioe) {
            //ignore
        }
    }

    /**
     * after the method, input is closed.
     */
    public static void closeQuietly(InputStream input) {
        // The cast selects the Closeable overload; without it this call would resolve to this
        // method again and recurse.
        closeQuietly((Closeable) input);
    }

    /**
     * after the method, output is closed.
     */
    public static void closeQuietly(OutputStream output) {
        closeQuietly((Closeable) output);
    }
}
