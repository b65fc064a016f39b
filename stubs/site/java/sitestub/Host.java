/*
 * The host's part of a run of the app under Robolectric, its host here: starts the site
 * replacement and points the app's settings at it, and runs the main looper while the app's own
 * threads finish their work. Used by the README's start command and by the tests.
 */
package sitestub;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import telmenix.bvb.indiavpn.Online.TELMENIX_ConstantMy;

import java.io.IOException;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

public class Host {

    /** Starts the site replacement on a data folder and points the app's settings at it. */
    public static SiteServer startSite(Path data) throws IOException {
        SiteServer site = new SiteServer(data, 0);
        TELMENIX_ConstantMy.siteUrl = site.url();
        TELMENIX_ConstantMy.ipLookupUrl = site.url() + "/json";
        return site;
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("the app did not get there within 10 seconds");
            }
            Thread.sleep(20);
        }
    }
}
