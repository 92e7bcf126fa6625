package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import host.BackendServer;

import java.util.function.BooleanSupplier;

/** Starts the backend stand-in for a test class, points the app at it, and waits on the main looper. */
public final class Backend {
    public static BackendServer start() throws Exception {
        BackendServer server = new BackendServer(0);
        System.setProperty("backend.url", server.url());
        return server;
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
