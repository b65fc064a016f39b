/*
 * Drives the connect screen, which is opened with a server in the "server" extra. Its button
 * connects through OpenVPNService, which reports CONNECTED with zero traffic when started, and a
 * second click disconnects. The failure paths are a config that ConfigParser rejects, a refused
 * VPN permission and no connection within the switching time, each leaving
 * TELMENIX_MyUtils.myConnectedServer null. ShadowVpnService's prepare result and the static
 * switching time are global state a test sets before the click.
 */
package telmenix.bvb.indiavpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;

import de.blinkt.openvpn.core.VpnStatus;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

import sitestub.Host;

import telmenix.bvb.indiavpn.Online.ModelFolder.TELMENIX_ServerBase;
import telmenix.bvb.indiavpn.utils.TELMENIX_PropertiesService;

import java.lang.reflect.Field;

public class VpnConnectTest extends AppTestBase {

    /**
     * setup runs create, start and resume, so the screen returned is already on show.
     */
    static TELMENIX_VpnConnect open(TELMENIX_ServerBase server) {
        Intent intent = new Intent().putExtra("server", server);
        return Robolectric.buildActivity(TELMENIX_VpnConnect.class, intent).setup().get();
    }

    /**
     * Gives the resource ID the ImageView's drawable was built from, so tests compare button
     * images by R.drawable constant.
     */
    static int image(Activity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void connectsShowsStatusAndTrafficThenDisconnects() throws Exception {
        TELMENIX_VpnConnect connect = open(server("203.0.113.50", "Korea", "7", KOREA_CONFIG));
        assertEquals("203.0.113.50", text(connect, R.id.setip));
        assertEquals(R.drawable.disconnect_button1, image(connect, R.id.btnconnect));

        connect.findViewById(R.id.btnconnect).performClick();
        startEngine();
        assertEquals("Connected", text(connect, R.id.setstatus));
        assertEquals(R.drawable.connect_button1, image(connect, R.id.btnconnect));
        // OpenVPNService broadcasts "0 B" for every counter; the screen shows it as the number "0"
        // and the unit "B" in two fields.
        assertEquals("0", text(connect, R.id.setupload));
        assertEquals("B", text(connect, R.id.setupload1));
        assertEquals("0", text(connect, R.id.setdownload));
        assertEquals("B", text(connect, R.id.setdownload1));

        // Coming back to the screen while connected doesn't hold the UI thread
        ActivityController<TELMENIX_VpnConnect> back = Robolectric.buildActivity(TELMENIX_VpnConnect.class, connect.getIntent()).create().start();
        long resumed = System.nanoTime();
        back.resume();
        assertTrue(System.nanoTime() - resumed < 1_000_000_000L);
        assertEquals("Connected", text(back.get(), R.id.setstatus));

        connect.findViewById(R.id.btnconnect).performClick();
        // Disconnecting is not immediate, so the test waits for VpnStatus to report inactive
        // before it checks the screen and the cleared static.
        Host.idleUntil(() -> !VpnStatus.isVPNActive());
        assertEquals("Disconnected", text(connect, R.id.setstatus));
        assertEquals(R.drawable.disconnect_button1, image(connect, R.id.btnconnect));
        assertNull(TELMENIX_MyUtils.myConnectedServer);
    }

    @Test
    public void aConfigThatDoesNotParseToastsServerError() {
        // This config has no remote line, so ConfigParser.convertProfile throws, and the click
        // ends in "Server Error" instead of a connection.
        TELMENIX_VpnConnect noRemote = open(server("203.0.113.50", "Korea", "7", "client\ndev tun\n"));
        noRemote.findViewById(R.id.btnconnect).performClick();
        assertEquals("Server Error", toast());

        TELMENIX_ServerBase notBase64 = server("203.0.113.51", "Korea", "8", "");
        // The config holds a file path rather than config text; this too must end in "Server
        // Error" with nothing stored as connected.
        notBase64.setConfig("servers/Korea/kr1.ovpn");
        TELMENIX_VpnConnect connect = open(notBase64);
        // Clears the first toast so the assertion below can only see one raised by this click.
        ShadowToast.reset();
        connect.findViewById(R.id.btnconnect).performClick();
        assertEquals("Server Error", toast());
        assertNull(TELMENIX_MyUtils.myConnectedServer);
    }

    @Test
    public void aRefusedVpnPermissionResetsAndGoesBack() {
        // A non-null prepare result means VpnService.prepare asks for permission, so the click
        // starts that Intent for a result instead of connecting.
        ShadowVpnService.setPrepareResult(new Intent("android.net.vpn.SETUP_VPN"));
        TELMENIX_VpnConnect connect = open(server("203.0.113.50", "Korea", "7", KOREA_CONFIG));
        connect.findViewById(R.id.btnconnect).performClick();

        Intent asked = shadowOf(connect).getNextStartedActivityForResult().intent;
        // Refusing finishes the screen, clears the connected server and shows Disconnected.
        shadowOf(connect).receiveResult(asked, Activity.RESULT_CANCELED, null);
        assertTrue(connect.isFinishing());
        assertNull(TELMENIX_MyUtils.myConnectedServer);
        assertEquals("Disconnected", text(connect, R.id.setstatus));
    }

    @Test
    public void noConnectionWithinTheSwitchingTimeSendsTheUserBack() throws Exception {
        // A private static, set by reflection to one second so the give-up path fires while the
        // test waits. The old value is kept in wait and restored in finally for later tests.
        Field seconds = TELMENIX_PropertiesService.class.getDeclaredField("automaticSwitchingSeconds");
        seconds.setAccessible(true);
        Object wait = seconds.get(null);
        seconds.set(null, 1);
        try {
            TELMENIX_VpnConnect connect = open(server("203.0.113.50", "Korea", "7", KOREA_CONFIG));
            connect.findViewById(R.id.btnconnect).performClick();
            Host.idleUntil(connect::isFinishing);
            assertEquals("Please Select Another Vpn...", toast());
            assertNull(TELMENIX_MyUtils.myConnectedServer);

            // The VPN permission dialog pauses the screen; back from it, the same alert comes
            ShadowToast.reset();
            ShadowVpnService.setPrepareResult(new Intent("android.net.vpn.SETUP_VPN"));
            Intent server = new Intent().putExtra("server", server("203.0.113.50", "Korea", "7", KOREA_CONFIG));
            ActivityController<TELMENIX_VpnConnect> asked = Robolectric.buildActivity(TELMENIX_VpnConnect.class, server).setup();
            asked.get().findViewById(R.id.btnconnect).performClick();
            // Paused before the result and resumed after it, as the permission dialog would do;
            // the timeout must still fire after the resume.
            asked.pause();
            shadowOf(asked.get()).receiveResult(shadowOf(asked.get()).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
            asked.resume();
            Host.idleUntil(asked.get()::isFinishing);
            assertEquals("Please Select Another Vpn...", toast());
        } finally {
            seconds.set(null, wait);
        }
    }

    @Test
    public void withoutAServerItShowsTheConnectedOneOrLeaves() {
        // With no server extra and no connected server, the screen finishes at once.
        assertTrue(Robolectric.buildActivity(TELMENIX_VpnConnect.class).setup().get().isFinishing());

        TELMENIX_MyUtils.myConnectedServer = server("203.0.113.50", "Korea", "7", KOREA_CONFIG);
        TELMENIX_VpnConnect connect = Robolectric.buildActivity(TELMENIX_VpnConnect.class).setup().get();
        assertFalse(connect.isFinishing());
        assertEquals("203.0.113.50", text(connect, R.id.setip));
    }

    @Test
    public void theBookmarkButtonStoresTheServerOnce() {
        TELMENIX_ServerBase server = server("203.0.113.50", "Korea", "7", KOREA_CONFIG);
        TELMENIX_VpnConnect connect = open(server);
        assertTrue(connect.findViewById(R.id.btnbookmark).isEnabled());
        assertEquals(R.drawable.bookmark_button, image(connect, R.id.btnbookmark));

        connect.findViewById(R.id.btnbookmark).performClick();
        assertEquals("Bookmark", toast());
        assertFalse(connect.findViewById(R.id.btnbookmark).isEnabled());
        assertEquals(R.drawable.bookmarkpress_button, image(connect, R.id.btnbookmark));
        assertEquals(1, new TELMENIX_DataBaseHelper(app).getAllBookmark().getCount());

        // A new screen for the same server reads the stored bookmark and starts disabled, so the
        // server cannot be stored twice.
        TELMENIX_VpnConnect again = open(server);
        assertFalse(again.findViewById(R.id.btnbookmark).isEnabled());
        assertEquals(R.drawable.bookmarkpress_button, image(again, R.id.btnbookmark));
    }
}
