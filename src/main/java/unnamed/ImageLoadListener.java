/*
 * Told how an image load ended. Returning true means the listener has dealt with the outcome
 * itself, so the loader does not put the image (or its failure) into the target.
 */
package unnamed;

public interface ImageLoadListener<T> {

    boolean onLoadFailed();

    boolean onResourceReady();
}
