/*
 * Calls CrashReportingHandler.uncaughtException directly on the current thread with an
 * IllegalStateException, and checks that the app's log gains a line tagged F [900] with the
 * exception's class and message.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An uncaught exception goes to the app's log. */
@RunWith(RobolectricTestRunner.class)
public class CrashReportingHandlerTest {

    @Test
    public void crashIsLogged() {
        new CrashReportingHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom in test"));
        assertTrue(Logger.contents().contains("F [900]  java.lang.IllegalStateException: boom in test"));
    }
}
