/*
 * The image loader the screens and adapters hold: loads a URL or file URI into an ImageView, or as
 * a Bitmap handed to an ImageCallback, and reports the outcome to an ImageLoadListener.
 * GlideImageLoader is the implementation.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public interface ImageLoader {

    /**
     * Shows the app's own logo (its launcher icon) in the view.
     */
    void loadImage(ImageView imageView);

    /**
     * Loads a URL, a file URI or a file path into the view.
     */
    void loadImage(ImageView imageView, String url, ImageLoadListener<Drawable> listener);

    void loadImage(ImageView imageView, String url, ImageLoadListener<Drawable> listener, LoadPriority priority);

    /**
     * Loads the image as a Bitmap and hands it to callback.onResult.
     */
    void loadImage(String url, ImageLoadListener<Bitmap> listener, ImageCallback callback, LoadPriority priority);

    void loadBitmap(String url, ImageLoadListener<Bitmap> listener, ImageCallback callback);
}
