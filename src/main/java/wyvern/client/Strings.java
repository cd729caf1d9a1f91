/*
 * Static helpers that render a throwable's stack trace as text, expand a dotted subject into its
 * prefixes, inflate zlib-compressed bytes, and round a double to two decimals for display; the
 * methods share no state and can be called in any order.
 */
package wyvern.client;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.InflaterInputStream;

import org.jetbrains.annotations.NotNull;

public class Strings {

    public static String captureStackTrace(Throwable t) {
        // A null throwable gives the text "null" instead of throwing.
        if (t == null) return "null";
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        PrintStream out = new PrintStream(bytes);
        // The trace goes into the in-memory buffer, and toString decodes it with the platform
        // default charset.
        t.printStackTrace(out);
        return bytes.toString();
    }

    /**
     *
     * @param subject A subject such as "a.b.c"
     * @return A list of subjects, such as "a.", "a.b." and "a.b.c".
     */
    public static @NotNull List<String> splitSubject(@NotNull String subject) {
        final List<String> pieces = new ArrayList<>();
        for (int i = 0; i < subject.length(); i++) {
            final char c = subject.charAt(i);
            if (c != '.') continue;
            pieces.add(subject.substring(0, i + 1));
        }
        // For "a.b.c" the loop adds "a." and "a.b.", and this adds "a.b.c"; an empty subject
        // yields just [""].
        pieces.add(subject); // last one is full subject
        return pieces;
    }

    public static @NotNull byte[] uncompress(@NotNull byte[] compressed) {
        ByteArrayInputStream inBuffer = new ByteArrayInputStream(compressed);
        try (InflaterInputStream gUnzip = new InflaterInputStream(inBuffer)) {
            ByteArrayOutputStream outBuffer = new ByteArrayOutputStream();
            byte[] buffer = new byte[256];
            int n;
            // read returns -1 only at end of stream, so a zero-byte read keeps looping.
            while ((n = gUnzip.read(buffer)) >= 0) {
                outBuffer.write(buffer, 0, n);
            }
            return outBuffer.toByteArray();
        } catch (IOException iox) {
            // Corrupt input surfaces here as an unchecked exception, so callers declare no
            // IOException.
            throw new RuntimeException("ZLIB decompression failure: " + iox);
        }
    }

    public static String formatDouble(double d) {
        // Round to 2 decimals
        d *= 100.0;
        // rint rounds halves to even: 0.125 becomes 12.5, then 12.0, then 0.12, while 3.14159
        // gives 3.14.
        d = Math.rint(d);
        d /= 100.0;
        return Double.toString(d);
    }

}
