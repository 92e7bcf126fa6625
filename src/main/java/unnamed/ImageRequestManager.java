/*
 * A thin wrapper over Glide's RequestManager and RequestBuilder for loads that end in an
 * ImageCallback rather than a view: asBitmap().load(uri).applyOptions().applyDefaults().into(callback).
 */
package unnamed;

import android.graphics.Bitmap;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.target.Target;

public final class ImageRequestManager {
    private final RequestManager requestManager;

    public ImageRequestManager(RequestManager requestManager) {
        this.requestManager = requestManager;
    }

    public Request<Bitmap> asBitmap() {
        return new Request<Bitmap>(requestManager.asBitmap());
    }

    public static final class Request<T> {
        private RequestBuilder<T> builder;

        Request(RequestBuilder<T> builder) {
            this.builder = builder;
        }

        public Request<T> load(String uri) {
            builder = builder.load(uri);
            return this;
        }

        /**
         * Keeps the picture at its own size; the receiver scales it itself.
         */
        public Request<T> applyOptions() {
            builder = builder.override(Target.SIZE_ORIGINAL);
            return this;
        }

        /**
         * Glide's default decode format: full colour with alpha where the image has it.
         */
        public Request<T> applyDefaults() {
            builder = builder.format(DecodeFormat.DEFAULT);
            return this;
        }

        public void into(ImageCallback callback) {
            builder.into(new ImageLoadTarget<T>(callback));
        }
    }
}
