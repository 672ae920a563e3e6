package mobi.ixlarel;

import android.os.Looper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the local stand-in server, and waiting for work that ends on the main looper.
 */
public class TestSupport {

    public static void startServer() {
        StandInServer.start();
    }

    /**
     * Runs the main looper until the condition holds, giving background threads time between runs.
     */
    public static boolean waitFor(BooleanSupplier condition) {
        return run(condition, 200);
    }

    /**
     * Runs the main looper, and what background threads post to it, for about half a second.
     */
    public static void settle() {
        run(() -> false, 20);
    }

    private static boolean run(BooleanSupplier condition, int times) {
        for (int i = 0; i < times; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return true;
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    /**
     * Forgets the snackbars of earlier tests: Material's SnackbarManager is one per process and
     * holds a new snackbar back until one of a gone activity is dismissed.
     */
    public static void clearSnackbars() {
        try {
            Field field = Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager");
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
