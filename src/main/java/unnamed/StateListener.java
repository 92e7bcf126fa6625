/*
 * Two callbacks that mark when an operation starts and stops.
 */
package unnamed;

public interface StateListener {
    void onStart();

    void onStop();
}
