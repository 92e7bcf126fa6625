/*
 * Reads a dimension resource as a whole number of pixels for the current screen density.
 */
package unnamed;

import android.content.Context;

public final class DimenUtils {

    public static int getDimensionPixels(Context context, int dimenId) {
        return context.getResources().getDimensionPixelSize(dimenId);
    }
}
