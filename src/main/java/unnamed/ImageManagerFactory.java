/*
 * Hands out ImageRequestManagers over Glide's RequestManager for a context.
 */
package unnamed;

import android.content.Context;

import com.bumptech.glide.Glide;

public final class ImageManagerFactory {

    public static ImageRequestManager getRequestManager(Context context) {
        return new ImageRequestManager(Glide.with(context));
    }
}
