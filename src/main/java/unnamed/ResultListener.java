/*
 * Receives the items an image task has finished with.
 */
package unnamed;

import java.util.List;

public interface ResultListener {

    void onResult(List<ImageItem> items);
}
