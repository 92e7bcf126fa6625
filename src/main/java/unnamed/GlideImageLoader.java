/*
 * ImageLoader over Glide. Every request is made through Glide.with on the context given here, so
 * it follows that context's lifecycle. The listener's answers are passed back to Glide: true
 * keeps Glide from setting the image (or its failure) on the target.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * Starts every load with Glide.with on the held context: view loads end in the ImageView, while
 * bitmap loads end in a new ImageLoadTarget that passes the Bitmap to the ImageCallback. Each
 * ImageLoadListener is wrapped in a ListenerAdapter, which passes back only its boolean answer.
 */
public class GlideImageLoader implements ImageLoader {
    private final Context context;

    public GlideImageLoader(Context context) {
        this.context = context;
    }

    @Override
    public void loadImage(ImageView imageView) {
        // Glide takes the int icon field as a resource id, so this shows the launcher icon from
        // the manifest.
        Glide.with(context).load(context.getApplicationInfo().icon).into(imageView);
    }

    @Override
    public void loadImage(ImageView imageView, String url, ImageLoadListener<Drawable> listener) {
        // With no priority set, Glide queues this load at its default NORMAL priority.
        Glide.with(context).load(url).listener(new ListenerAdapter<Drawable>(listener)).into(imageView);
    }

    @Override
    public void loadImage(ImageView imageView, String url, ImageLoadListener<Drawable> listener, LoadPriority priority) {
        Glide.with(context).load(url).priority(priority.priority)
                .listener(new ListenerAdapter<Drawable>(listener)).into(imageView);
    }

    @Override
    public void loadImage(String url, ImageLoadListener<Bitmap> listener, ImageCallback callback, LoadPriority priority) {
        // ImageLoadTarget uses CustomTarget's no-argument constructor, which asks Glide for the
        // image at its original size.
        Glide.with(context).asBitmap().load(url).priority(priority.priority)
                .listener(new ListenerAdapter<Bitmap>(listener)).into(new ImageLoadTarget<Bitmap>(callback));
    }

    @Override
    public void loadBitmap(String url, ImageLoadListener<Bitmap> listener, ImageCallback callback) {
        // Same as the load above, but without a priority, so Glide uses NORMAL.
        Glide.with(context).asBitmap().load(url)
                .listener(new ListenerAdapter<Bitmap>(listener)).into(new ImageLoadTarget<Bitmap>(callback));
    }

    /**
     * Glide's RequestListener in front of an ImageLoadListener.
     */
    private static final class ListenerAdapter<T> implements RequestListener<T> {
        private final ImageLoadListener<T> listener;

        ListenerAdapter(ImageLoadListener<T> listener) {
            this.listener = listener;
        }

        @Override
        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<T> target, boolean isFirstResource) {
            // Glide's exception, model and target are dropped, so the listener cannot tell why the
            // load failed. Returning true stops Glide from showing its error drawable.
            return listener.onLoadFailed();
        }

        @Override
        public boolean onResourceReady(T resource, Object model, Target<T> target, DataSource dataSource, boolean isFirstResource) {
            // Returning true stops Glide from putting the resource into the target itself.
            return listener.onResourceReady();
        }
    }
}
