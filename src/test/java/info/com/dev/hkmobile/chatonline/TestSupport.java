package info.com.dev.hkmobile.chatonline;

import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/** Shared by the tests: runs the paused main looper, and waits for answers that come from real threads. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Runs everything posted to the main thread (database events, Volley and Picasso deliveries). */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds; Volley's network threads are real. The simulated clock
     * moves on with real time, since background loopers run delayed messages by it (Picasso's dispatcher
     * delivers in batches 200 ms apart). Fails after 10 s.
     */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
        }
    }
}
