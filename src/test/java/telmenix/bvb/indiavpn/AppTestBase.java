/*
 * Gives every Robolectric test the same starting state and the tools to drive the app. startHost
 * resets the shared statics, starts the local site from DATA, and makes the OpenVPN service
 * bindable. The helpers then grant storage, open the main screen, run requested services, build
 * servers and read views. Tests call mainWithServers first when a screen reads the Server table.
 */
package telmenix.bvb.indiavpn;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.VpnStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

import sitestub.Host;
import sitestub.SiteServer;

import telmenix.bvb.indiavpn.Online.ModelFolder.TELMENIX_ServerBase;
import telmenix.bvb.indiavpn.Online.TELMENIX_ConstantMy;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.Executors;

/**
 * Starts each test as the app would start: the site replacement on stubs/site/data, no server
 * connected, and the VPN engine stand-in's service created and bindable (the host's part, which
 * Robolectric doesn't do by itself).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    static final Path DATA = Paths.get("stubs/site/data");
    /**
     * A config with a single remote line; tests store it Base64-encoded through server().
     */
    static final String KOREA_CONFIG = "client\nremote 203.0.113.50 1194\n";

    final Application app = RuntimeEnvironment.getApplication();
    SiteServer site;
    OpenVPNService engine;
    ActivityController<TELMENIX_MainActivity> mainController;

    @Before
    public void startHost() throws Exception {
        // Each task on its own thread: a connection's wait would otherwise hold every later task.
        ShadowPausedAsyncTask.overrideExecutor(Executors.newCachedThreadPool());
        ShadowVpnService.setPrepareResult(null); // the VPN permission is already held
        // Static state survives from one test to the next in the same JVM, so the connected
        // server, the shared server list and the VPN status are reset here.
        TELMENIX_MyUtils.myConnectedServer = null;
        TELMENIX_ConstantMy.allvpn.clear();
        VpnStatus.updateStateString("NOPROCESS", "", 0, VpnStatus.ConnectionStatus.LEVEL_NOTCONNECTED);
        // Each test gets a fresh site that stopHost stops; a test that restarts the site assigns
        // the new one to site, so the After hook stops the latest one.
        site = Host.startSite(DATA);
        engine = Robolectric.buildService(OpenVPNService.class).create().get();
        // Binding to the service's component now returns engine's binder, so the app talks to this
        // very instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, OpenVPNService.class), engine.onBind(null));
    }

    @After
    public void stopHost() {
        site.stop();
    }

    void grantStorage() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The main screen once its start-up fetch has filled the Server table. */
    TELMENIX_MainActivity mainWithServers() throws InterruptedException {
        grantStorage();
        mainController = Robolectric.buildActivity(TELMENIX_MainActivity.class).setup();
        TELMENIX_MainActivity main = mainController.get();
        View progress = main.findViewById(R.id.layprogress);
        // The progress layout hides when the fetch ends, whether or not it succeeded, so this wait
        // does not depend on the page's content.
        Host.idleUntil(() -> progress.getVisibility() == View.GONE);
        return main;
    }

    /** Does the host's part of the tunnel starting: runs the service for what the app asked. */
    void startEngine() throws InterruptedException {
        Intent start;
        // Every queued startService intent is delivered, not just the first, each with flags 0 and
        // start id 1.
        while ((start = shadowOf(app).getNextStartedService()) != null) {
            engine.onStartCommand(start, 0, 1);
        }
        Host.idleUntil(() -> true);
    }

    static TELMENIX_ServerBase server(String ip, String country, String hostname, String config) {
        TELMENIX_ServerBase server = new TELMENIX_ServerBase();
        server.setIp(ip);
        server.setCountry(country);
        server.setHostname(hostname);
        // Configs are kept Base64-encoded; NO_WRAP gives a single line with no line breaks.
        server.setConfig(Base64.encodeToString(config.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        return server;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Lays the list out and returns its rows. */
    static RecyclerView rows(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Robolectric doesn't lay views out on its own, so the list is measured and placed at
        // exactly 480 by 2000 px. Only rows that fit become children, which limits what getChildAt
        // can reach.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list;
    }
}
