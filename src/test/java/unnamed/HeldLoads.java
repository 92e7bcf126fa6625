/*
 * An image loader for the adapter tests: it records each request, puts a plain colour in a view it
 * loads into, and hands no bitmap over until the test does, late if it likes.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class HeldLoads implements ImageLoader {
    public final List<String> urls = new ArrayList<>();
    public final List<ImageCallback> results = new ArrayList<>();

    @Override public void loadImage(ImageView imageView) {}

    @Override public void loadImage(ImageView imageView, String url, ImageLoadListener<Drawable> listener) {
        urls.add(url);
        imageView.setImageDrawable(new ColorDrawable(0xff336699));
    }

    @Override public void loadImage(ImageView imageView, String url, ImageLoadListener<Drawable> listener, LoadPriority priority) {
        loadImage(imageView, url, listener);
    }

    @Override public void loadImage(String url, ImageLoadListener<Bitmap> listener, ImageCallback callback, LoadPriority priority) {
        loadBitmap(url, listener, callback);
    }

    @Override public void loadBitmap(String url, ImageLoadListener<Bitmap> listener, ImageCallback callback) {
        urls.add(url);
        results.add(callback);
    }
}
