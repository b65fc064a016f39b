/*
 * The README's start command: opens the app under Robolectric, its host here, as a user would.
 * Starts the site replacement on stubs/site/data, points the app at it, grants the storage
 * permission, launches the splash screen, lets five seconds pass, and prints what the main screen
 * then shows. Not one of the mvn test tests.
 */
package sitestub;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import telmenix.bvb.indiavpn.R;
import telmenix.bvb.indiavpn.TELMENIX_DataBaseHelper;
import telmenix.bvb.indiavpn.TELMENIX_MainActivity;
import telmenix.bvb.indiavpn.TELMENIX_SplashScreen;

import java.nio.file.Paths;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(StartApp.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        SiteServer site = Host.startSite(Paths.get("stubs/site/data"));
        System.out.println("Site replacement at " + site.url());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        TELMENIX_SplashScreen splash = Robolectric.buildActivity(TELMENIX_SplashScreen.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("After 5 s the splash screen opened " + next.getComponent().getShortClassName());

        TELMENIX_MainActivity main = Robolectric.buildActivity(TELMENIX_MainActivity.class, next).setup().get();
        View progress = main.findViewById(R.id.layprogress);
        Host.idleUntil(() -> progress.getVisibility() == View.GONE);
        System.out.println("Main screen shows: " + ((TextView) main.findViewById(R.id.settap)).getText());
        TELMENIX_DataBaseHelper db = new TELMENIX_DataBaseHelper(main);
        Cursor servers = db.getAllVpn();
        System.out.println("Servers in the database: " + servers.getCount());
        while (servers.moveToNext()) {
            System.out.println("  " + servers.getString(2) + "  " + servers.getString(1) + "  " + servers.getString(4));
        }
        servers.close();
        db.close();
        site.stop();
    }
}
