/*
 * Checks that starting the app installs a default uncaught-exception handler, which logs the crash
 * with the same throwable and the app id text.
 */
package com.lanvovex.oximeter;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class OximeterApplicationTest {
    @Test
    public void crashReportingRunsFromAppStart() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof OximeterApplication);

        IllegalStateException crash = new IllegalStateException("crash");
        // The handler is called directly instead of throwing, so the test thread survives to read
        // the log afterwards.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

        boolean reported = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            reported |= item.throwable == crash && item.msg.contains("YOUR_BUGLY_APP_ID");
        }
        assertTrue(reported);
    }
}
