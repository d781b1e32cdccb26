package unnamed;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An uncaught exception goes to the app's log and on to the handler that was there before. */
@RunWith(RobolectricTestRunner.class)
public class CrashReportingHandlerTest {

    @Test
    public void crashIsLoggedAndHandedOn() {
        List<Throwable> handedOn = new ArrayList<>();
        IllegalStateException crash = new IllegalStateException("boom in test");
        new CrashReportingHandler((thread, e) -> handedOn.add(e)).uncaughtException(Thread.currentThread(), crash);
        assertTrue(Logger.contents().contains("F [900]  java.lang.IllegalStateException: boom in test"));
        assertSame(crash, handedOn.get(0));
    }
}
