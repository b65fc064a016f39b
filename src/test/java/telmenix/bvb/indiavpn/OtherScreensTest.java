/*
 * Walks the server list, the country select and the check-IP screen under Robolectric the way a
 * user would. A row click starts an Intent, and the test builds the next activity from that
 * Intent, so the extras one screen writes are the ones the next screen reads. Static fields carry
 * state between screens and between tests. TELMENIX_MyUtils.myConnectedServer shows or hides the
 * country select's connected header, and TELMENIX_ConstantMy.ipLookupUrl points the check-IP
 * screen at the local test site, so each is set before the activity that reads it is built.
 */
package telmenix.bvb.indiavpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.blinkt.openvpn.core.VpnStatus;

import org.junit.Test;
import org.robolectric.Robolectric;

import sitestub.Host;

import telmenix.bvb.indiavpn.Online.TELMENIX_ConstantMy;
import telmenix.bvb.indiavpn.Online.TELMENIX_OnlineList;

import java.util.Arrays;

/** The server list, the country select and the check-IP screen. */
public class OtherScreensTest extends AppTestBase {

    @Test
    public void theServerListShowsEveryServerAndATapDownloadsItsConfigAndConnects() throws Exception {
        mainWithServers();
        TELMENIX_VPNList servers = Robolectric.buildActivity(TELMENIX_VPNList.class).setup().get();
        RecyclerView list = rows(servers);
        // getChildCount counts the row views laid out, not the adapter's items, so this holds only
        // while all four rows fit on Robolectric's screen.
        assertEquals(4, list.getChildCount());
        View third = list.getChildAt(2);
        assertEquals("203.0.113.11", ((TextView) third.findViewById(R.id.setip)).getText().toString());
        assertEquals("Korea", ((TextView) third.findViewById(R.id.setcountry)).getText().toString());

        third.performClick();
        // The click does not start the next screen at once, so the test polls until a start is
        // queued. peekNextStartedActivity leaves that Intent in place for nextStarted to read.
        Host.idleUntil(() -> shadowOf(servers).peekNextStartedActivity() != null);
        Intent intent = nextStarted(servers);
        // Built from the very Intent the row click started, so the IP asserted below is the one
        // the list passed on.
        TELMENIX_VpnConnect connect = Robolectric.buildActivity(TELMENIX_VpnConnect.class, intent).setup().get();
        assertEquals("203.0.113.11", text(connect, R.id.setip));
        connect.findViewById(R.id.btnconnect).performClick();
        startEngine();
        assertEquals("Connected", text(connect, R.id.setstatus));
    }

    @Test
    public void theCountrySelectListsCountriesAndOpensTheirLists() throws Exception {
        mainWithServers();
        TELMENIX_CountrySelect select = Robolectric.buildActivity(TELMENIX_CountrySelect.class).setup().get();
        // Hidden here; it becomes VISIBLE below once myConnectedServer is set and the screen is
        // built again.
        assertEquals(View.GONE, select.findViewById(R.id.layconnected).getVisibility());
        RecyclerView list = rows(select);
        assertEquals(3, list.getChildCount());
        View japan = list.getChildAt(1);
        assertEquals("Japan", ((TextView) japan.findViewById(R.id.setcountry)).getText().toString());
        japan.performClick();
        Intent online = nextStarted(select);
        assertEquals(TELMENIX_OnlineList.class.getName(), online.getComponent().getClassName());
        assertEquals("Japan", online.getStringExtra("country"));

        // The first select was built before this was set, so a new one is built to read it. The
        // header shows the server's own country, Germany, although the config given is
        // KOREA_CONFIG.
        TELMENIX_MyUtils.myConnectedServer = server("192.0.2.31", "Germany", "3", KOREA_CONFIG);
        select = Robolectric.buildActivity(TELMENIX_CountrySelect.class).setup().get();
        assertEquals(View.VISIBLE, select.findViewById(R.id.layconnected).getVisibility());
        assertEquals("Germany", text(select, R.id.setcountry));
        select.findViewById(R.id.layselected).performClick();
        assertEquals("Germany", nextStarted(select).getStringExtra("country"));
    }

    @Test
    public void theCountrySelectWithNoServersAsksForARestart() throws Exception {
        new TELMENIX_DataBaseHelper(app).createDatabase();
        Robolectric.buildActivity(TELMENIX_CountrySelect.class).setup();
        assertEquals("Please Restart TELMENIX_App.", toast());
    }

    @Test
    public void checkIpShowsTheLookupOrAPresetCityWhileConnected() throws Exception {
        // A failed lookup ends the progress too
        TELMENIX_ConstantMy.ipLookupUrl = site.url() + "/none";
        TELMENIX_CheckIp failed = Robolectric.buildActivity(TELMENIX_CheckIp.class).setup().get();
        Host.idleUntil(() -> failed.findViewById(R.id.layprogress).getVisibility() == View.GONE);
        assertEquals("", text(failed, R.id.setip));

        TELMENIX_ConstantMy.ipLookupUrl = site.url() + "/json";
        TELMENIX_CheckIp check = Robolectric.buildActivity(TELMENIX_CheckIp.class).setup().get();
        Host.idleUntil(() -> check.findViewById(R.id.layprogress).getVisibility() == View.GONE);
        assertEquals("Karnataka", text(check, R.id.setregion));
        assertEquals("Bengaluru", text(check, R.id.setcity));
        assertEquals("127.0.0.1", text(check, R.id.setip));

        VpnConnectTest.open(server("203.0.113.50", "Korea", "7", KOREA_CONFIG)).findViewById(R.id.btnconnect).performClick();
        startEngine();
        assertTrue(VpnStatus.isVPNActive());
        TELMENIX_CheckIp connected = Robolectric.buildActivity(TELMENIX_CheckIp.class).setup().get();
        Host.idleUntil(() -> connected.findViewById(R.id.layprogress).getVisibility() == View.GONE);
        // While VpnStatus reports active, the region is one of three preset names rather than the
        // lookup's Karnataka. The pick is not fixed, so any of the three passes; the city still
        // comes from the lookup.
        assertTrue(Arrays.asList("Mumbai", "Banglore", "Chennai").contains(text(connected, R.id.setregion)));
        assertEquals("Bengaluru", text(connected, R.id.setcity));
    }
}
