/*
 * Drives the main screen against the local site. It covers the start-up fetch with its permission
 * and offline cases, and quick connect through downloading, connecting, resuming, disconnecting
 * and reconnecting. It also covers quick connect's failure toasts and the buttons that open the
 * other screens. Each test starts from AppTestBase's reset state, and most begin by waiting on
 * mainWithServers.
 */
package telmenix.bvb.indiavpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;

import de.blinkt.openvpn.core.VpnStatus;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;

import sitestub.Host;

import telmenix.bvb.indiavpn.Online.TELMENIX_ConstantMy;
import telmenix.bvb.indiavpn.Online.TELMENIX_OnlineList;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

public class MainActivityTest extends AppTestBase {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void startUpFetchStoresTheSitesServers() throws Exception {
        TELMENIX_MainActivity main = mainWithServers();

        // The assertions read the columns as 1 IP, 2 country, 3 hostname, 4 config path relative
        // to the site, and 5 flag URL built from the site address; the first row is the Germany
        // server.
        Cursor rows = new TELMENIX_DataBaseHelper(main).getAllVpn();
        assertEquals(4, rows.getCount());
        rows.moveToFirst();
        assertEquals("192.0.2.31", rows.getString(1));
        assertEquals("Germany", rows.getString(2));
        assertEquals("3", rows.getString(3));
        assertEquals("servers/Germany/de1.ovpn", rows.getString(4));
        assertEquals(site.url() + "/flags/Germany.png", rows.getString(5));
        // No server is connected yet, so the label offers to connect.
        assertEquals("TAP TO CONNECT", text(main, R.id.settap));

        // A page without the server table ends the progress all the same
        TELMENIX_ConstantMy.siteUrl = site.url() + "/gone";
        mainWithServers();
    }

    @Test
    public void withoutPermissionItAsksAndFetchesAfterTheGrant() throws Exception {
        TELMENIX_MainActivity main = Robolectric.buildActivity(TELMENIX_MainActivity.class).setup().get();
        // Without storage permission, the screen requests it with code 101 instead of fetching.
        assertEquals(101, shadowOf(main).getLastRequestedPermission().requestCode);

        grantStorage();
        // This plays the user's grant: the permission is granted first, so the check that runs
        // again afterwards passes.
        main.onRequestPermissionsResult(101, main.permission,
                new int[]{PackageManager.PERMISSION_GRANTED});
        Host.idleUntil(() -> new TELMENIX_DataBaseHelper(main).getAllVpn().getCount() == 4
                && main.findViewById(R.id.layprogress).getVisibility() == View.GONE);
    }

    @Test
    public void offlineItToastsPleaseConnectInternet() {
        grantStorage();
        // With no active network, isNetworkConnected returns false during setup.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Robolectric.buildActivity(TELMENIX_MainActivity.class).setup();
        assertEquals("Please Connect Internet", toast());
    }

    @Test
    public void quickConnectDownloadsAKoreaConfigConnectsAndDisconnects() throws Exception {
        TELMENIX_MainActivity main = mainWithServers();
        main.findViewById(R.id.btnquickconnect).performClick();
        // The config download runs in the background, so the test waits until the app has set
        // myConnectedServer.
        Host.idleUntil(() -> TELMENIX_MyUtils.myConnectedServer != null);
        assertEquals("Korea", TELMENIX_MyUtils.myConnectedServer.getCountry());

        // The app only asked for the service to start; running it here is what turns the status
        // active.
        startEngine();
        assertTrue(VpnStatus.isVPNActive());
        assertEquals("TAP TO DISCONNECT", text(main, R.id.settap));
        assertEquals(R.drawable.disconnect_button, shadowOf(((android.widget.ImageView) main.findViewById(R.id.btnquickconnect)).getDrawable()).getCreatedFromResId());

        // Coming back to the screen while connected doesn't hold the UI thread
        mainController.pause();
        long resumed = System.nanoTime();
        mainController.resume();
        assertTrue(System.nanoTime() - resumed < 1_000_000_000L);
        // Posted status updates get a second to run before the test checks that the label still
        // says connected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("TAP TO DISCONNECT", text(main, R.id.settap));

        // A tap while connected disconnects.
        main.findViewById(R.id.btnquickconnect).performClick();
        Host.idleUntil(() -> !VpnStatus.isVPNActive());
        assertEquals("TAP TO CONNECT", text(main, R.id.settap));

        // Connecting again keeps one status receiver
        main.findViewById(R.id.btnquickconnect).performClick();
        Host.idleUntil(() -> TELMENIX_MyUtils.myConnectedServer != null);
        startEngine();
        // Only receivers for the app's status action are counted; a second connect must not
        // register another one.
        assertEquals(1, shadowOf(app).getRegisteredReceivers().stream()
                .filter(receiver -> receiver.intentFilter.hasAction(TELMENIX_MainActivity.BROADCAST_ACTION)).count());
    }

    @Test
    public void quickConnectPrefersABookmarkAndConnectsWithItsStoredConfig() throws Exception {
        TELMENIX_MainActivity main = mainWithServers();
        // The bookmark already holds its config, so stopping the site shows that no download is
        // needed.
        new TELMENIX_DataBaseHelper(main).addBookmark(server("203.0.113.50", "Korea", "9", KOREA_CONFIG));
        site.stop();

        main.findViewById(R.id.btnquickconnect).performClick();
        // There is no wait here: with a bookmark, myConnectedServer is already set when
        // performClick returns.
        assertEquals("203.0.113.50", TELMENIX_MyUtils.myConnectedServer.getIp());
        startEngine();
        assertEquals("TAP TO DISCONNECT", text(main, R.id.settap));
        assertTrue(VpnStatus.isVPNActive());
    }

    @Test
    public void quickConnectErrorPaths() throws Exception {
        // Before any fetch, without storage permission
        Robolectric.buildActivity(TELMENIX_MainActivity.class).setup().get().findViewById(R.id.btnquickconnect).performClick();
        assertEquals("Quick Server is Not Available", toast());

        // The site is gone
        TELMENIX_MainActivity main = mainWithServers();
        site.stop();
        main.findViewById(R.id.btnquickconnect).performClick();
        // With the site stopped, the download cannot reach it at all.
        Host.idleUntil(() -> "Fail Download".equals(toast()));

        // The site answers with its error for a config it no longer holds
        File data = folder.newFolder();
        File config = new File(data, "servers/Korea/kr1.ovpn");
        config.getParentFile().mkdirs();
        Files.writeString(config.toPath(), KOREA_CONFIG);
        site = Host.startSite(data.toPath());
        main = mainWithServers();
        config.delete();
        main.findViewById(R.id.btnquickconnect).performClick();
        Host.idleUntil(() -> "Please Select Another Vpn".equals(toast()));

        // No servers at all
        main = mainWithServers();
        main.findViewById(R.id.btnquickconnect).performClick();
        assertEquals("Quick Server is Not Available", toast());

        // A bookmark whose config names no remote
        new TELMENIX_DataBaseHelper(main).addBookmark(server("203.0.113.50", "Korea", "9", "client\n"));
        main.findViewById(R.id.btnquickconnect).performClick();
        assertEquals("Server Error", toast());
        assertFalse(VpnStatus.isVPNActive());
    }

    @Test
    public void theButtonsOpenTheirScreens() throws Exception {
        TELMENIX_MainActivity main = mainWithServers();
        main.findViewById(R.id.btnstart).performClick();
        // Each click starts one activity, and nextStarted takes it off the queue, so the checks
        // read the screens in click order.
        assertEquals(TELMENIX_VPNList.class.getName(), nextStarted(main).getComponent().getClassName());

        main.findViewById(R.id.btnonline).performClick();
        Intent online = nextStarted(main);
        assertEquals(TELMENIX_OnlineList.class.getName(), online.getComponent().getClassName());
        // The online button opens the list filtered to Korea.
        assertEquals("Korea", online.getStringExtra("country"));

        main.findViewById(R.id.btnbookmark).performClick();
        Intent bookmarks = nextStarted(main);
        assertEquals(TELMENIX_OnlineList.class.getName(), bookmarks.getComponent().getClassName());
        assertTrue(bookmarks.getBooleanExtra("bookmark", false));

        main.findViewById(R.id.btncheckip).performClick();
        assertEquals(TELMENIX_CheckIp.class.getName(), nextStarted(main).getComponent().getClassName());
    }
}
