/*
 * Implemented by the activity that hosts BgCategoryFragment; told when the fragment is created.
 */
package unnamed;

public interface BgCategoryCallback {

    void onFragmentCreated();
}
