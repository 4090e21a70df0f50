/*
 * Copies all bytes from one stream to another in 4096-byte chunks until end of stream; the caller
 * still owns both streams and must close them.
 */
package com.priratec.images;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StreamUtils {

    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) != -1) {
            // Only count bytes are written, since a read may fill just part of the buffer.
            out.write(buffer, 0, count);
        }
    }
}
