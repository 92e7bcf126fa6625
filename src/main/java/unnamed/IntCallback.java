/*
 * Callbacks reporting a selected, changed or removed position by index.
 */
package unnamed;

public interface IntCallback {
    void onPositionSelected(int tabPosition);

    void onPositionChanged(int position);

    void onPositionRemoved(int tabPosition);
}
