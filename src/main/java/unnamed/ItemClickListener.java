/*
 * Item callbacks, with click overloads taking text, an object or a view, plus a checked-state
 * change.
 */
package unnamed;

import android.view.View;

public interface ItemClickListener {

    void onItemClick(int position, String text);

    void onItemClick(int position, Object object);

    void onItemClick(View view, int position);

    void onItemChecked(int position, Boolean checked);
}
