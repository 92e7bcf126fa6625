/*
 * An image loader for the adapter tests: it records each request and finishes none, so a test can
 * hand a bitmap result back late, after the row was bound again.
 */
package unnamed;

import android.graphics.Bitmap;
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
    }

    @Override public void loadImage(ImageView imageView, String url, ImageLoadListener<Drawable> listener, LoadPriority priority) {
        urls.add(url);
    }

    @Override public void loadImage(String url, ImageLoadListener<Bitmap> listener, ImageCallback callback, LoadPriority priority) {
        loadBitmap(url, listener, callback);
    }

    @Override public void loadBitmap(String url, ImageLoadListener<Bitmap> listener, ImageCallback callback) {
        urls.add(url);
        results.add(callback);
    }
}
