/*
 * Checks the splash delay by moving the main looper's clock with idleFor instead of sleeping, so
 * timing is exact: nothing starts at 4900 ms, and the main screen starts at 5000.
 */
package telmenix.bvb.indiavpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

public class SplashScreenTest extends AppTestBase {

    @Test
    public void opensTheMainScreenAfterFiveSecondsUnlessBackIsPressed() {
        TELMENIX_SplashScreen splash = Robolectric.buildActivity(TELMENIX_SplashScreen.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertNull(nextStarted(splash));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(TELMENIX_MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());

        ActivityController<TELMENIX_SplashScreen> left = Robolectric.buildActivity(TELMENIX_SplashScreen.class).setup();
        // Back during the delay cancels the pending start; six seconds later nothing has started.
        left.get().onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNull(nextStarted(left.get()));

        // Recreated during the delay, as on a rotation, it opens the main screen once
        ActivityController<TELMENIX_SplashScreen> turned = Robolectric.buildActivity(TELMENIX_SplashScreen.class).setup();
        turned.recreate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // Read from the application's shadow, since recreate replaces the activity.
        // getNextStartedActivity removes what it returns, so the null after it proves only one
        // start.
        assertNotNull(shadowOf(app).getNextStartedActivity());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
