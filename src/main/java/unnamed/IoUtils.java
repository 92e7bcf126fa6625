/*
 * Static helpers that close streams and check file descriptors, turning I/O failures into
 * ProcessingException so callers handle one checked exception type.
 */
package unnamed;

import android.os.ParcelFileDescriptor;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;

public class IoUtils {
    static final String TAG = "lp";

    public static void doNothing() {
    }

    /**
     * A null argument is ignored, but an IOException from close is wrapped and rethrown rather
     * than swallowed.
     */
    public static void closeQuietly(Closeable closeable)
            throws ProcessingException {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                throw new ProcessingException(e);
            }
        }
    }

    public static void closeOutputStream(OutputStream outputStream)
            throws ProcessingException {
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {
                throw new ProcessingException(e);
            }
        }
    }

    /**
     * Throws when the descriptor is null and names the path in the message; a non-null descriptor
     * passes with no further check.
     */
    public static void checkDescriptor(String path, ParcelFileDescriptor parcelFileDescriptor)
            throws ProcessingException {
        if (parcelFileDescriptor == null) {
            throw new ProcessingException(
                    new StringBuilder()
                            .append("Could not read file descriptor from file at path = ")
                            .append(path).toString());
        }
    }
}
