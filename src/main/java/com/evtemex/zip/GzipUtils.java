/*
 * Inflates a gzip-compressed byte array into the uncompressed bytes.
 */
package com.evtemex.zip;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

public class GzipUtils {

    public static byte[] decompress(byte[] data) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        GZIPInputStream gis = null;
        try {
            gis = new GZIPInputStream(new ByteArrayInputStream(data));
            byte[] buf = new byte[1024];
            int len;
            // The loop stops as soon as read returns 0 or -1.
            while ((len = gis.read(buf)) > 0) {
                os.write(buf, 0, len);
            }
            os.flush();
        } catch (IOException e) {
            // On corrupt or non-gzip input, the error is printed and the bytes decoded so far are
            // returned, which may be an empty array.
            e.printStackTrace();
        } finally {
            try {
                if (gis != null) {
                    gis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return os.toByteArray();
    }
}
