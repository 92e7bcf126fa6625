/*
 * The base of the tests that talk to the backend: starts the backend stand-in for each test class,
 * points the app at it, and runs the main looper while requests answer.
 */
package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.RequestQueue;

import host.BackendServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import java.time.Duration;
import java.util.Set;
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

    /**
     * Runs the main looper for the given seconds of the clock, and on until the app's queue has
     * delivered every request's answer, however long the machine takes to send them.
     */
    public static void run(int seconds) throws InterruptedException {
        await(new BooleanSupplier() {
            int steps;

            @Override
            public boolean getAsBoolean() {
                return steps++ >= seconds * 10 && requestsInFlight() == 0;
            }
        });
    }

    private static int requestsInFlight() {
        try {
            Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
            current.setAccessible(true);
            Set<?> requests = (Set<?>) current.get(RequestManager.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue());
            synchronized (requests) {
                return requests.size();
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
