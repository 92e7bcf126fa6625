/*
 * Holds a shared static instance slot and a fixed server port, 9000.
 */
package unnamed;

public final class DeviceRegistrar {
    public static DeviceRegistrar instance;
    public final int serverPort = 9000;
}
