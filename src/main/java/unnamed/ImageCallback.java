/*
 * Receives an image loaded without a view (a Bitmap, for the bitmap loads) together with the
 * target that delivered it.
 */
package unnamed;

public interface ImageCallback {

    void onResult(Object result, ImageLoadTarget target);
}
