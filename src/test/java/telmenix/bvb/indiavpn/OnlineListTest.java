/*
 * Exercises the server list screen in its two modes. Opened with a country extra, it shows that
 * country's servers from the Server table and narrows them as the search text changes. A tap there
 * downloads the config and opens the connect screen. Opened with the bookmark extra, it shows
 * stored bookmarks, opens them without a download, and deletes them through a confirm dialog.
 */
package telmenix.bvb.indiavpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Base64;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import sitestub.Host;

import telmenix.bvb.indiavpn.Online.ModelFolder.TELMENIX_ServerBase;
import telmenix.bvb.indiavpn.Online.TELMENIX_OnlineList;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class OnlineListTest extends AppTestBase {

    static TELMENIX_OnlineList open(Intent intent) {
        // setup runs create, start and resume, so the list is filled before the test reads it.
        return Robolectric.buildActivity(TELMENIX_OnlineList.class, intent).setup().get();
    }

    static String row(RecyclerView list, int position, int id) {
        // Rows are read from the laid-out children, so positions count only rows that fit in the
        // frame rows() lays out.
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    @Test
    public void listsOneCountrysServersAndTheSearchNarrowsThem() throws Exception {
        mainWithServers();
        TELMENIX_OnlineList online = open(new Intent().putExtra("country", "Korea"));
        assertEquals("SELECT FREE VPN", text(online, R.id.settitle));
        RecyclerView list = rows(online);
        // Two of the four fetched servers are in Korea, listed in table order.
        assertEquals(2, list.getChildCount());
        assertEquals("203.0.113.11", row(list, 0, R.id.setip));
        assertEquals("Korea", row(list, 0, R.id.setcountry));

        EditText search = online.findViewById(R.id.edtsearch);
        // Each edit runs the adapter's filter in the background, so the test waits for the row
        // count instead of checking at once. Here 113.12 matches one IP, KOREA matches by country
        // regardless of case, Japan matches none, and empty text brings back all of them.
        search.setText("113.12");
        Host.idleUntil(() -> rows(online).getChildCount() == 1);
        assertEquals("203.0.113.12", row(list, 0, R.id.setip));
        search.setText("KOREA");
        Host.idleUntil(() -> rows(online).getChildCount() == 2);
        search.setText("Japan");
        Host.idleUntil(() -> rows(online).getChildCount() == 0);
        search.setText("");
        Host.idleUntil(() -> rows(online).getChildCount() == 2);
    }

    @Test
    public void aTapDownloadsTheConfigAndOpensTheConnectScreen() throws Exception {
        mainWithServers();
        TELMENIX_OnlineList online = open(new Intent().putExtra("country", "Japan"));
        rows(online).getChildAt(0).performClick();
        // The connect screen opens only after the download finishes, hence the wait for the next
        // started activity.
        Host.idleUntil(() -> shadowOf(online).peekNextStartedActivity() != null);

        Intent connect = nextStarted(online);
        assertEquals(TELMENIX_VpnConnect.class.getName(), connect.getComponent().getClassName());
        TELMENIX_ServerBase server = connect.getParcelableExtra("server");
        assertEquals("198.51.100.21", server.getIp());
        byte[] file = Files.readAllBytes(DATA.resolve("servers/Japan/jp1.ovpn"));
        // The parcel carries the downloaded file Base64-encoded, and decoding it gives back the
        // file's text.
        assertEquals(new String(file, StandardCharsets.UTF_8),
                new String(Base64.decode(server.getConfig(), Base64.DEFAULT), StandardCharsets.UTF_8));
    }

    @Test
    public void aTapThatCannotFetchAConfigSaysWhy() throws Exception {
        mainWithServers();
        // This adds a third Korea row whose config path has no file on the site.
        TELMENIX_ServerBase gone = server("203.0.113.99", "Korea", "99", "");
        gone.setConfig("servers/Korea/gone.ovpn");
        new TELMENIX_DataBaseHelper(app).addVpn(gone);
        TELMENIX_OnlineList online = open(new Intent().putExtra("country", "Korea"));
        // Row 2 is the added server, after the two fetched ones.
        rows(online).getChildAt(2).performClick();
        Host.idleUntil(() -> "Please Select Another Vpn".equals(toast()));

        site.stop();
        // With the site stopped, tapping a row whose file exists still fails to download.
        rows(online).getChildAt(0).performClick();
        Host.idleUntil(() -> "Fail Download".equals(toast()));

        // Offline, the tap toasts at once and starts no download, so there is nothing to wait for.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        rows(online).getChildAt(1).performClick();
        assertEquals("Please Connect Internet", toast());
    }

    @Test
    public void bookmarksOpenDirectlyAndCanBeDeleted() throws Exception {
        TELMENIX_DataBaseHelper db = new TELMENIX_DataBaseHelper(app);
        // This test never opens the main screen, so the database is created here before bookmarks
        // are added.
        db.createDatabase();
        db.addBookmark(server("203.0.113.50", "Korea", "7", KOREA_CONFIG));
        db.addBookmark(server("198.51.100.60", "Japan", "8", KOREA_CONFIG));
        db.addBookmark(server("192.0.2.70", "Germany", "9", KOREA_CONFIG));
        TELMENIX_OnlineList bookmarks = open(new Intent().putExtra("bookmark", true));
        assertEquals("BOOKMARK", text(bookmarks, R.id.settitle));
        assertEquals(3, rows(bookmarks).getChildCount());

        rows(bookmarks).getChildAt(0).performClick();
        TELMENIX_ServerBase server = nextStarted(bookmarks).getParcelableExtra("server");
        // The first bookmark gets id 1, and its config is passed on as stored, without a download.
        assertEquals(1, server.getId());
        assertEquals("203.0.113.50", server.getIp());
        assertEquals(server("", "", "", KOREA_CONFIG).getConfig(), server.getConfig());

        rows(bookmarks).getChildAt(0).findViewById(R.id.btndelete).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // No closes the dialog and keeps the bookmark.
        dialog.findViewById(R.id.btnno).performClick();
        assertEquals(3, db.getAllBookmark().getCount());

        rows(bookmarks).getChildAt(0).findViewById(R.id.btndelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnyes).performClick();
        // Yes removes the row from the table, and the list refreshes to the remaining two.
        assertEquals(2, db.getAllBookmark().getCount());
        assertEquals(2, rows(bookmarks).getChildCount());
        assertEquals("198.51.100.60", row(rows(bookmarks), 0, R.id.setip));

        // Bookmark 2 is deleted behind the screen's back, so its row still shows but its delete
        // finds nothing. The app then toasts Delete Issue, keeps the row count and closes the
        // dialog.
        db.deleteBookmark(2);
        rows(bookmarks).getChildAt(0).findViewById(R.id.btndelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnyes).performClick();
        assertEquals("Delete Issue", toast());
        assertEquals(2, rows(bookmarks).getChildCount());
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }
}
