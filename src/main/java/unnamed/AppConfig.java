/*
 * App-wide state shared between screens. homeShown is set once the home screen has been created.
 */
package unnamed;

public final class AppConfig {
    public static boolean homeShown;
}
