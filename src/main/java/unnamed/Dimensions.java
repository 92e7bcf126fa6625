/*
 * Shared size and timeout settings; the four width and height values are mutable, the other two
 * are final.
 */
package unnamed;

public final class Dimensions {
    public static int smallHeight = 250;
    public static final Integer timeoutMs = 60000;
    public static int largeWidth = 1200;
    public static int smallWidth = 280;
    public static int largeHeight = 1200;
    public static final Integer maxHeight = 720;
}
