/*
 * Reads an input stream to its end and returns its bytes as one UTF-8 string.
 */
package com.zalbetia.gem.core.utils.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public final class StreamParser {
    private StreamParser() {
    }

    /**
     * Reads the stream to its end as UTF-8 text and closes it.
     */
    public static String parseStringFromInputStream(InputStream in) throws IOException {
        // The stream is closed on return and on exception, so the caller cannot read it again.
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // Decoding happens once at the end, so a multi-byte character split between two
            // 4096-byte reads still comes out whole.
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }
}
