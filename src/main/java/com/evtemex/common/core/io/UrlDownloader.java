/*
 * Streams a URL's content into a file in one blocking call, with fixed timeouts, and removes a
 * partly written file on failure.
 */
package com.evtemex.common.core.io;

import com.evtemex.io.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class UrlDownloader {

    /**
     * Copies the content at url into target. An HTTP 404 surfaces as FileNotFoundException; on any
     * IOException the partial file is deleted.
     */
    public static void download(URL url, File target) throws IOException {
        URLConnection connection = url.openConnection();
        // Each limit is 30 seconds; a stalled connect or read ends in an IOException, which then
        // removes the file.
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(30000);
        InputStream in = null;
        OutputStream out = null;
        try {
            in = connection.getInputStream();
            // Opening the stream creates or truncates target, so an existing file is replaced.
            out = new FileOutputStream(target);
            IOUtils.copyLarge(in, out);
        } catch (IOException e) {
            // The output is closed before the delete so the file is no longer held open; setting
            // out to null keeps finally from closing it a second time.
            IOUtils.closeQuietly(out);
            out = null;
            target.delete();
            throw e;
        } finally {
            IOUtils.closeQuietly(in);
            IOUtils.closeQuietly(out);
        }
    }
}
