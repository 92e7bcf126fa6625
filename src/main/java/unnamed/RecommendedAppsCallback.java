/*
 * Marks the screen that lists the recommended apps.
 */
package unnamed;

public interface RecommendedAppsCallback {
}
