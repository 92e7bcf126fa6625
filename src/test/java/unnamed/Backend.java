/*
 * The base of the tests that talk to the backend: starts the backend stand-in for each test class,
 * points the app at it, and runs the main looper while requests answer.
 */
package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import host.BackendServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;

import java.time.Duration;
import java.util.function.BooleanSupplier;

public abstract class Backend {
    protected static BackendServer server;

    @BeforeClass
    public static void startBackend() throws Exception {
        server = new BackendServer(0);
        System.setProperty("backend.url", server.url());
    }

    @AfterClass
    public static void stopBackend() {
        server.stop();
    }

    /** Stores a token the stand-in didn't issue and has it refused with the code and no new token, counted from 0. */
    protected static void refuseTheStoredToken(int code) {
        server.refusalCode = code;
        server.refusalRenews = false;
        server.refusals.set(0);
        AppPreferences.getInstance().saveSessionToken("revoked");
    }

    @After
    public void acceptTokensAgain() {
        server.refusalCode = 401;
        server.refusalRenews = true;
    }

    /** Runs the main looper, moving the clock, until the condition holds, for at most 60 s of it. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper for the given seconds of the clock, letting requests answer. */
    public static void run(int seconds) throws InterruptedException {
        await(new BooleanSupplier() {
            int steps;

            @Override
            public boolean getAsBoolean() {
                return steps++ >= seconds * 10;
            }
        });
    }
}
