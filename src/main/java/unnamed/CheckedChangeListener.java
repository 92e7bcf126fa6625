/*
 * Reports a checked-state change for the item at a given position.
 */
package unnamed;

public interface CheckedChangeListener {
    void onItemChecked(int position, Boolean value);
}
