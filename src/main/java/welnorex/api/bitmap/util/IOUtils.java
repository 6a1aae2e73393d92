package welnorex.api.bitmap.util;

import java.io.Closeable;

public class IOUtils {

    private IOUtils() {
    }

    /**
     * Closes c, ignoring null and any error on close.
     */
    public static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                // Throwable is caught so that a failing close never replaces an exception already
                // leaving the caller's try block.
                c.close();
            } catch (Throwable e) {
            }
        }
    }
}
