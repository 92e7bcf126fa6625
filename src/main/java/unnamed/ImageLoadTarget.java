/*
 * Glide target for loads that have no view: hands the loaded resource to an ImageCallback.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

public class ImageLoadTarget<T> extends CustomTarget<T> {
    private final ImageCallback callback;

    public ImageLoadTarget(ImageCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResourceReady(@NonNull T resource, @Nullable Transition<? super T> transition) {
        callback.onResult(resource, this);
    }

    @Override
    public void onLoadCleared(@Nullable Drawable placeholder) {
    }
}
