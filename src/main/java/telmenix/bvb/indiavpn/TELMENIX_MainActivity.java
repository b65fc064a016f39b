/*
 * Home screen of the VPN client. It scrapes a server table from siteUrl + "/ofree" with OkHttp and
 * Jsoup into the local database, and quick connect picks a random row from there, bookmarks first.
 * For a scraped row the quick-connect path downloads the config file and Base64-encodes it;
 * loadVpnProfile then decodes it into an OpenVPN profile and starts it through VpnService. Status
 * and traffic broadcasts from OpenVPNService drive the connect button and the progress overlay,
 * and WaitConnectionAsync gives each attempt a time limit. serverModel and the static
 * TELMENIX_MyUtils.myConnectedServer are shared state, matched by hostname in checkStatus, while
 * consent, interstitial and native ads wrap the navigation.
 */
package telmenix.bvb.indiavpn;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.VpnService;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import telmenix.bvb.indiavpn.Online.AsynckFolder.TELMENIX_AsyncDownloadFile;
import telmenix.bvb.indiavpn.Online.TELMENIX_ConstantMy;
import telmenix.bvb.indiavpn.Online.TELMENIX_OnlineList;
import telmenix.bvb.indiavpn.Online.ModelFolder.TELMENIX_OnlineMod;
import telmenix.bvb.indiavpn.Online.ModelFolder.TELMENIX_ServerBase;
import telmenix.bvb.indiavpn.utils.TELMENIX_PropertiesService;
import telmenix.bvb.indiavpn.utils.TELMENIX_Stopwatch;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.ConfigParser;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.ProfileManager;
import de.blinkt.openvpn.core.VPNLaunchHelper;
import de.blinkt.openvpn.core.VpnStatus;
import de.blinkt.openvpn.core.VpnStatus.ConnectionStatus;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class TELMENIX_MainActivity extends AppCompatActivity {

    /**
     * The activity itself as a Context, passed to helpers, intents and toasts.
     */
    Context cn = this;
    Button btnstart;
    /**
     * Storage permission that must be granted before server data is fetched and before the
     * bookmark and online lists open.
     */
    String[] permission = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    ImageView gifView;
    TextView settap;
    LinearLayout layprogress, laytmp;
    /**
     * Server this screen connects to. It is null until quick connect picks one, or until onResume
     * or ConnectionServer copy the global connected server. Its hostname is what checkStatus
     * compares.
     */
    private TELMENIX_ServerBase serverModel = null;
    TELMENIX_DataBaseHelper db;
    ImageView btnquickconnect, btnbookmark, btnonline, btncheckip;
    BroadcastReceiver br;
    BroadcastReceiver  trafficReceiver ;
    /**
     * Set by getalldatatfromdb. When true, the picked row's config is used as stored, and no
     * download happens first.
     */
    Boolean isbookmark = false;
    /**
     * Becomes true only on a LEVEL_CONNECTED status. WaitConnectionAsync reads it once its delay
     * ends.
     */
    private boolean statusConnection = false;
    /**
     * Records whether bindService succeeded, so onPause unbinds only a binding that exists.
     */
    private boolean isBindedService = false;
    /**
     * True between onPause and onResume. It stops the timeout reset and the rating-flag change
     * while the screen is hidden.
     */
    private boolean inBackground = false;
    private VpnProfile vpnProfile;
    /**
     * Pending connection timeout. It is cancelled whenever a new connection setup starts or the
     * connection is stopped.
     */
    private WaitConnectionAsync waitConnection;
    private TELMENIX_Stopwatch stopwatch;
    /**
     * Action the status receiver listens for, as registered in ConnectionServer.
     */
    public static final String BROADCAST_ACTION = "de.blinkt.openvpn.VPN_STATUS";

    /**
     * Request code for the VpnService consent intent. onActivityResult starts the profile only for
     * this code with RESULT_OK.
     */
    private static final int START_VPN_PROFILE = 70;
    private TELMENIX_AsyncDownloadFile asyncDownloadFile ;
    /**
     * Static, so it outlives this activity instance. stopVpn uses it to reach the management
     * interface, and it is null until the service is bound.
     */
    private static OpenVPNService mVPNService;

    InterstitialAd interstitialAd;

    private ConsentSDK consentSDK;

    /**
     * Fills mVPNService when the bind made in onResume or ConnectionServer completes, and clears
     * it when the service goes away.
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The cast holds only for a same-process service that returns
            // OpenVPNService.LocalBinder from onBind.
            OpenVPNService.LocalBinder binder = (OpenVPNService.LocalBinder) service;
            mVPNService = binder.getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            mVPNService = null;
        }
    };


    /**
     * Views are found in init before resize, the Glide load and click use them. The consent branch
     * decides when ads start loading. The server fetch runs only if storage permission is already
     * granted.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.telmenix_activity_main);


        // consentSDK must exist before checkConsent is called on it below.
        initConsentSDK(this);

        // Ask for consent only once, when online and inside the EEA
        if (!isConsentDone() && isNetworkAvailable() && ConsentSDK.isUserLocationWithinEea(this)) {

            consentSDK.checkConsent(new ConsentSDK.ConsentCallback() {
                @Override
                public void onResult(boolean isRequestLocationInEeaOrUnknown) {
                    setPref();
                    // The consent dialog is a static field of the Builder, and it is closed by
                    // hand once a result arrives.
                    ConsentSDK.Builder.dialog.dismiss();
                    goToMain();
                }
            });

        } else {
            // Without a consent prompt, ads load straight away. In the consent branch they load
            // only from the callback.
            goToMain();
        }



        TELMENIX_ConstantMy.isfirst = true;
        init();
        resize();

        // The start-up GIF plays a single time, because its loop count is set to 1 once the
        // drawable is ready.
        Glide.with(cn).load(R.drawable.kiwigif).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                if (resource instanceof GifDrawable) {
                    ((GifDrawable) resource).setLoopCount(1);
                }
                // Returning false leaves Glide to place the drawable into gifView itself.
                return false;
            }

            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                return false;
            }
        }).into(gifView);
        click();

        // Without the permission, the fetch waits for onRequestPermissionsResult with request code
        // 101.
        if (TELMENIX_MyUtils.checkPermission(cn, permission)) {
            getServerData();
        }

        // At start-up this does nothing unless a globally connected server exists. If one does, it
        // registers the receivers and binds the service.
        ConnectionServer();
    }




    /**
     * Clears every stored VPN row and re-scrapes the table on a background thread. Each group of
     * four cells becomes one row, and the overlay is hidden and the database closed on the UI
     * thread afterwards. With no network it only shows a toast and leaves the table untouched.
     */
    private void getServerData() {
        if (!TELMENIX_MyUtils.isNetworkConnected(cn)) {
            TELMENIX_MyUtils.ToastLog(cn, "Please Connect Internet");
            return;
        }
        // Each call creates a fresh helper. The one from the call before was closed on the UI
        // thread before any retry reaches this point.
        db = new TELMENIX_DataBaseHelper(cn);
        try {
            db.createDatabase();
            db.openDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Rows are cleared before the fetch and added one by one as cells are parsed. The overlay
        // shown below swallows taps until that has ended.
        db.deleteAllVpn();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                OkHttpClient c = new OkHttpClient();
                Request request = new Request.Builder().url(TELMENIX_ConstantMy.siteUrl + "/ofree").get().build();
                try {
                    Call call = c.newCall(request);
                    // This timeout covers the whole call, from connect through reading the body.
                    call.timeout().timeout(10, TimeUnit.SECONDS);
                    Response response = call.execute();
                    String tableObj = response.body().string();
                    Log.e("AAA", "");
                    // The raw class text "main tabs" is two class names to Jsoup. Joining them
                    // into "main_tabs" lets the "div.main_tabs" selector below match.
                    Document doc = Jsoup.parse(tableObj.replaceAll("main tabs", "main_tabs"));
                    try {
                        // If body.home or div.main_tabs is missing, first() returns null. The
                        // exception is logged by the inner catch, and the UI update after it still
                        // runs.
                        Elements elements = doc.select("body.home").first().select("div.main_tabs").first().select("td");
                        TELMENIX_OnlineMod onlineMod = new TELMENIX_OnlineMod();
                        // Cells come in runs of four: image, country, IP and link. Index 0 starts
                        // a new model, and index 3 completes it and stores it. For example, cells
                        // 4 to 7 form the second server.
                        for (int i = 0; i < elements.size(); i++) {

                            if (i % 4 == 0) {
                                onlineMod = new TELMENIX_OnlineMod();
                                String src = elements.get(i).select("img").first().attr("src");
                                // The first character of src is dropped before siteUrl is
                                // prefixed. So "./img/a.png" becomes siteUrl + "/img/a.png".
                                src = src.substring(1, src.length());
                                src = TELMENIX_ConstantMy.siteUrl + src;
                                onlineMod.setThumb(src);
                            }
                            if (i % 4 == 1) {
                                onlineMod.setCountry(elements.get(i).text());
                            } else if (i % 4 == 2) {
                                onlineMod.setIp(elements.get(i).text());

                            } else if (i % 4 == 3) {
                                // For a scraped row the config column holds this link, not config
                                // text. Quick connect later downloads from siteUrl + "/" + link.
                                onlineMod.setLink(elements.get(i).select("a").first().attr("href"));
                                // The hostname is the index of the row's fourth cell, so servers
                                // get "3", "7", "11" and so on. checkStatus matches a connection
                                // by this value.
                                onlineMod.setHostname(i + "");
                                TELMENIX_ServerBase base = new TELMENIX_ServerBase();
                                base.setIp(onlineMod.getIp());
                                base.setCountry(onlineMod.getCountry());
                                base.setHostname(onlineMod.getHostname());
                                base.setConfig(onlineMod.getLink());
                                base.setThumb(onlineMod.getThumb());
                                db.addVpn(base);
                                Log.e("AAA", "");
                            }
                        }
                        Log.e("AAA", "Added all list in D");

                    } catch (Exception e) {
                        Log.e("AAA", "error : " + e.getMessage());
                    }
                    // The database is closed once the parse has ended, with every row added or
                    // not, and from the UI thread, together with hiding the progress overlay.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            db.close();
                            layprogress.setVisibility(View.GONE);
                        }
                    });

                    Log.e("AAA", "");
                } catch (IOException e) {
                    e.printStackTrace();
                    // Any IOException, including a timeout, restarts the whole fetch from the UI
                    // thread. That closes this database helper, re-creates it and clears the rows
                    // again. The retries stop only once the network check at the top fails.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            TELMENIX_MyUtils.ToastLog(cn, "Timeout " + "Restart TELMENIX_App");
                            db.close();
                            getServerData();
                        }
                    });

                }

            }
        };
        // The overlay is made visible on the UI thread before the worker starts, so it is already
        // up when the first rows arrive.
        Thread thread = new Thread(runnable);
        layprogress.setVisibility(View.VISIBLE);
        thread.start();
    }

    /**
     * Wires up the home buttons. Each ad-gated button shows a loaded interstitial and navigates
     * only when it closes, then requests a new one. If no ad is ready, it navigates at once.
     */
    private void click() {

        btnbookmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TELMENIX_MyUtils.checkPermission(cn, permission)) {
                    if (TELMENIX_MyUtils.isNetworkConnected(cn)) {
                        if(interstitialAd != null && interstitialAd.isLoaded()) {
                            // The listener is replaced on every tap, so the destination is always
                            // that of the button last tapped.
                            interstitialAd.setAdListener(new AdListener() {
                                @Override
                                public void onAdClosed() {
                                    startActivity(new Intent(cn, TELMENIX_OnlineList.class).putExtra("bookmark", true));
                                    loadInterstitial();
                                }
                            });
                            interstitialAd.show();
                        } else {
                            startActivity(new Intent(cn, TELMENIX_OnlineList.class).putExtra("bookmark", true));
                        }
                    }
                }
            }
        });

        // Unlike the other buttons, the server list opens without a permission or network check.
        btnstart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                {
                    if(interstitialAd != null && interstitialAd.isLoaded()) {
                        interstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                startActivity(new Intent(cn, TELMENIX_VPNList.class));
                                loadInterstitial();
                            }
                        });
                        interstitialAd.show();
                    } else {
                        startActivity(new Intent(cn, TELMENIX_VPNList.class));
                    }
                }
            }
        });

        btnonline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (TELMENIX_MyUtils.checkPermission(cn, permission)) {

                    if (TELMENIX_MyUtils.isNetworkConnected(cn)) {
                        // Opens the online list with the extra "country" set to "Korea".
                        startActivity(new Intent(cn, TELMENIX_OnlineList.class).putExtra("country", "Korea"));

                    } else {
                        TELMENIX_MyUtils.ToastLog(cn, "Please Connect Internet");
                    }
                }

            }
        });
        btncheckip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(TELMENIX_MyUtils.isNetworkConnected(cn)){
                    if(interstitialAd != null && interstitialAd.isLoaded()) {
                        interstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                startActivity(new Intent(cn, TELMENIX_CheckIp.class));
                                loadInterstitial();
                            }
                        });
                        interstitialAd.show();
                    } else {
                        startActivity(new Intent(cn, TELMENIX_CheckIp.class));
                    }
                } else {
                    TELMENIX_MyUtils.ToastLog(cn, "Please Connect Internet");
                }
            }
        });


        // Swallows taps while the progress overlay is shown
        layprogress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        btnquickconnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TELMENIX_MyUtils.isNetworkConnected(cn)) {
                    // Once a server is chosen, a tap toggles that server's connection instead of
                    // picking a new one.
                    if (serverModel != null) {
                        connectDisconnect();
                    } else {

                        // The "Korea" filter applies only when no bookmarks exist, and an empty
                        // Korea result falls back to all servers.
                        getalldatatfromdb("Korea");
                        Random random = new Random();

                        if (TELMENIX_ConstantMy.allvpn.size() > 0) {
                            // nextInt(size) returns 0 to size-1, so with 5 servers any index from
                            // 0 to 4 is picked.
                            TELMENIX_ServerBase base = TELMENIX_ConstantMy.allvpn.get(random.nextInt(TELMENIX_ConstantMy.allvpn.size()));
                            // A bookmark row is used as stored. Its config goes straight to
                            // loadVpnProfile, which Base64-decodes it.
                            if (isbookmark) {//Bookmark
                                serverModel = new TELMENIX_ServerBase();
                                serverModel.setId(base.getId());
                                serverModel.setConfig(base.getConfig());
                                serverModel.setIp(base.getIp());
                                serverModel.setHostname(base.getHostname());
                                serverModel.setCountry(base.getCountry());
                                serverModel.setThumb(base.getThumb());
                                // Receivers are registered before the connection starts, so the
                                // first status broadcasts are not missed.
                                ConnectionServer();
                                connectDisconnect();
                            } else {
                                // A scraped row's config is a relative link, so the file is
                                // downloaded and its contents replace the config before
                                // connecting.
                                layprogress.setVisibility(View.VISIBLE);
                                serverModel = new TELMENIX_ServerBase();
                                serverModel.setConfig(base.getConfig());
                                serverModel.setIp(base.getIp());
                                serverModel.setHostname(base.getHostname());
                                serverModel.setCountry(base.getCountry());
                                serverModel.setThumb(base.getThumb());
                                String fLink = TELMENIX_ConstantMy.siteUrl + "/" + serverModel.getConfig();
                                Log.e("AAA", "link : " + fLink);
                                String fName = cn.getResources().getString(R.string.app_name);

                                asyncDownloadFile = new TELMENIX_AsyncDownloadFile(fLink, fName, "myvpn", new TELMENIX_AsyncDownloadFile.OnFinish() {
                                    @Override
                                    public void finish(Boolean response, File file) {
                                        layprogress.setVisibility(View.GONE);
                                        if (response) {
                                            Log.e("AAA", "Downloaded : " + response);
                                            try {
                                                // The file bytes are Base64-encoded here, in the
                                                // same form that loadVpnProfile decodes.
                                                String config = TELMENIX_OnlineList.encodeFileToBase64Binary(file.getAbsolutePath());
                                                // A config equal to this fixed Base64 value,
                                                // ignoring case, starts no connection, and the user
                                                // is asked to pick another server.
                                                if (config.equalsIgnoreCase("c29tZXRoaW5nIHdlbnQgd3JvbmchISE=")) {
                                                    TELMENIX_MyUtils.ToastLog(cn, "Please Select Another Vpn");
                                                } else {
                                                    serverModel.setConfig(config);
                                                    ConnectionServer();
                                                    connectDisconnect();
                                                }
                                                Log.e("AAA", "");

                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }

                                        } else {
                                            TELMENIX_MyUtils.ToastLog(cn, "Fail Download");
                                        }
                                    }

                                    @Override
                                    public void onProgressUpdate(int progress) {
                                        Log.e("PPP", "Progress : " + progress);
                                    }
                                });
                                asyncDownloadFile.execute();
                            }
                        } else {
                            // Shown when the database returned no rows at all, bookmarks and
                            // fallback included.
                            TELMENIX_MyUtils.ToastLog(cn, "Quick Server is Not Available");
                        }
                    }
                } else {
                    TELMENIX_MyUtils.ToastLog(cn, "Please Connect Internet");
                }
            }
        });
    }

    /**
     * Bookmarks take priority: if any exist, only they are loaded and isbookmark becomes true.
     * Otherwise the country filter applies, "all" (any case) means unfiltered, and an empty
     * country result falls back to every server. Opens db here when getServerData has not, that is
     * without storage permission or network at start-up.
     */
    private void getalldatatfromdb(String country) {
        TELMENIX_ConstantMy.allvpn.clear();
        if (db == null) {
            db = new TELMENIX_DataBaseHelper(cn);
            try {
                db.createDatabase();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Cursor cursor = db.getAllBookmark();
        if (cursor.getCount() <= 0) {
            cursor.close();
            if (country.equalsIgnoreCase("all")) {
                cursor = db.getAllVpn();
            } else {
                cursor = db.getAllVpn(country);
                if (cursor.getCount() <= 0) {
                    cursor.close();
                    cursor = db.getAllVpn();
                }
            }
            isbookmark = false;
        } else {
            isbookmark = true;
        }

        // Columns are read by position as id, ip, country, hostname, config and thumb, so the
        // table's column order must match.
        if (cursor.moveToFirst()) {
            do {
                TELMENIX_ServerBase base = new TELMENIX_ServerBase();
                int id = cursor.getInt(0);
                String ip = cursor.getString(1);
                String contry = cursor.getString(2);
                String hostname = cursor.getString(3);
                String config = cursor.getString(4);
                String thumb = cursor.getString(5);
                base.setId(id);
                base.setIp(ip);
                base.setCountry(contry);
                base.setHostname(hostname);
                base.setConfig(config);
                base.setThumb(thumb);
                TELMENIX_ConstantMy.allvpn.add(base);
            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    /**
     * gifView spans the screen width and keeps a 1080:834 ratio. A 1080 px wide screen gives 834
     * px of height, and 720 px gives 556 px. btncheckip and btnbookmark share one params object.
     */
    private void resize() {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(cn.getResources().getDisplayMetrics().widthPixels, cn.getResources().getDisplayMetrics().widthPixels * 834 / 1080);
        gifView.setLayoutParams(layoutParams);
        LinearLayout.LayoutParams params = TELMENIX_MyUtils.getParamsL(cn, 556, 190);
        btnquickconnect.setLayoutParams(params);
        params = TELMENIX_MyUtils.getParamsL(cn, 398, 370);
        btncheckip.setLayoutParams(params);
        btnbookmark.setLayoutParams(params);
        params = TELMENIX_MyUtils.getParamsL(cn, 862, 202);
        btnonline.setLayoutParams(params);
        params = TELMENIX_MyUtils.getParamsLSquareH(cn, 800);
        laytmp.setLayoutParams(params);
    }

    /**
     * Looks up every view that later methods use, so it has to run before resize and click. When a
     * network is available, the GIF and laytmp are made INVISIBLE, which keeps their space in the
     * layout.
     */
    private void init() {
        btnstart = findViewById(R.id.btnstart);
        btnonline = findViewById(R.id.btnonline);
        btncheckip = findViewById(R.id.btncheckip);
        btnquickconnect = findViewById(R.id.btnquickconnect);
        layprogress = findViewById(R.id.layprogress);
        btnbookmark = findViewById(R.id.btnbookmark);
        layprogress.setVisibility(View.GONE);
        gifView = findViewById(R.id.gif);
        settap = findViewById(R.id.settap);
        laytmp = findViewById(R.id.laytmp);
        if (isNetworkAvailable()) {
            gifView.setVisibility(View.INVISIBLE);
            laytmp.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    protected void onPause() {
        // inBackground is set before anything else. A timeout or connected status arriving while
        // paused then leaves the UI and the rating flag alone.
        inBackground = true;
        super.onPause();
        if (isBindedService) {
            // The flag is reset before unbinding, so a later onPause does not unbind a second
            // time.
            isBindedService = false;
            unbindService(mConnection);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 101 is handled, and the fetch still runs only if the permission is now
        // actually granted.
        if (requestCode == 101) {
            if (TELMENIX_MyUtils.checkPermission(cn, permission)) {
                getServerData();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The download task is cancelled with interruption. The timeout task is not interrupted,
        // but a cancelled AsyncTask skips onPostExecute, so it cannot reset the UI.
        if(asyncDownloadFile!=null) asyncDownloadFile.cancel(true);
        if (waitConnection != null) waitConnection.cancel(false);
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This is reached both from the system consent screen and directly from startVpn when
        // consent already exists. Any non-OK result, for any request code, resets the UI and
        // clears the global server.
        if (resultCode == AppCompatActivity.RESULT_OK) {
            if (requestCode == START_VPN_PROFILE) {
                // vpnProfile was set by loadVpnProfile in prepareVpn just before startVpn ran.
                VPNLaunchHelper.startOpenVpn(vpnProfile, getBaseContext());
            }
        } else {
            prepareStopVPN();
            Log.e("AAA", "Onactivity Result False");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        inBackground = false;
        // serverModel falls back to the global connected server. If neither exists, the button
        // shows the connect state and no service bind is made.
        if (serverModel == null) {
            if (TELMENIX_MyUtils.myConnectedServer == null) {
                btnquickconnect.setImageResource(R.drawable.connect_button);
                settap.setText("TAP TO CONNECT");
                return;
            } else {
                serverModel = TELMENIX_MyUtils.myConnectedServer;
            }
        }
        Intent intent = new Intent(this, OpenVPNService.class);
        intent.setAction(OpenVPNService.START_SERVICE);
        intent.putExtra("start", true);
        // The bind made here is undone in onPause when isBindedService is true.
        isBindedService = bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        // checkStatus is true only when the global connected server has the same hostname as
        // serverModel and the VPN is active. One second later, without holding the UI thread, it
        // checks again, so a tunnel that dropped meanwhile is shown as disconnected.
        if (checkStatus()) {
            btnquickconnect.setImageResource(R.drawable.disconnect_button);
            settap.setText("TAP TO DISCONNECT");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!checkStatus()) {
                        TELMENIX_MyUtils.myConnectedServer = null;
                        btnquickconnect.setImageResource(R.drawable.connect_button);
                        settap.setText("TAP TO CONNECT");
                    } else {
                        btnquickconnect.setImageResource(R.drawable.disconnect_button);
                        settap.setText("TAP TO DISCONNECT");
                    }
                }
            }, 1000);

        } else {
            btnquickconnect.setImageResource(R.drawable.connect_button);
            settap.setText("TAP TO CONNECT");
        }
    }


    /**
     * Needs serverModel or a global connected server; otherwise it does nothing. Each call replaces
     * the receivers of the call before, and the catch only logs if registration throws.
     */
    void ConnectionServer() {
        if (serverModel == null) {
            if (TELMENIX_MyUtils.myConnectedServer == null) {
                return;
            } else {
                serverModel = TELMENIX_MyUtils.myConnectedServer;
            }
        }

        // A pending timeout from an earlier attempt is cancelled, so it cannot reset this new
        // setup.
        if (waitConnection != null) {
            waitConnection.cancel(false);
        }
        unregiser();
        br = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                receiveStatus(context, intent);

            }
        };
        trafficReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                receiveTraffic(context, intent);
            }
        };
        try{
            registerReceiver(br, new IntentFilter(BROADCAST_ACTION));
            registerReceiver(trafficReceiver, new IntentFilter("traffic_action"));
        }catch (Exception e){
            Log.e("AAA","already Register");
        }

        if (checkStatus()) {
            String connectionStatus = VpnStatus.getLastCleanLogMessage(getApplicationContext());
            connectionStatus = connectionStatus.replace(":", "");
            String[] split = connectionStatus.split(",");
            if (split.length > 0) {
                connectionStatus = split[0];
            }
            Log.e("AAA", "");
        }
        // Binds with START_SERVICE, so mVPNService becomes available to stopVpn.
        Intent intent = new Intent(this, OpenVPNService.class);
        intent.setAction(OpenVPNService.START_SERVICE);
        intent.putExtra("start", true);
        isBindedService = bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Returns true only when a global connected server exists, its hostname equals serverModel's,
     * and VpnStatus reports an active VPN. For example, hostnames "7" and "7" with an active
     * tunnel give true, while "7" and "11" give false. Any exception, such as from a null
     * serverModel, gives false.
     */
    private boolean checkStatus() {
        try {
            if (TELMENIX_MyUtils.myConnectedServer != null && TELMENIX_MyUtils.myConnectedServer.getHostname().equals(serverModel.getHostname())) {
                return VpnStatus.isVPNActive();
            } else return false;
        } catch (Exception e) {
            Log.e("AAA", "aaa");
        }
        return false;
    }

    /**
     * Disconnects when checkStatus says this server is the active one, and connects otherwise.
     * serverModel must be non-null here, because its IP and country are logged afterwards.
     */
    void connectDisconnect() {
        if (checkStatus()) {
            Log.e("AAA", "disconnect REQ");
            stopVpn();
        } else {
            Log.e("AAA", "Connect REQ");
            prepareVpn();
        }
        Log.e("AAA", "ip : " + serverModel.getIp());
        Log.e("AAA", "Country : " + serverModel.getCountry());
    }

    /**
     * Resets only the UI, the timeout and the global connected server. The tunnel itself is
     * stopped by stopVpn, and serverModel is kept.
     */
    private void prepareStopVPN() {
        statusConnection = false;
        if (waitConnection != null) {
            waitConnection.cancel(false);
        }
        layprogress.setVisibility(View.GONE);
        btnquickconnect.setImageResource(R.drawable.connect_button);
        settap.setText("TAP TO CONNECT");
        TELMENIX_MyUtils.myConnectedServer = null;

    }

    /**
     * Shows the overlay and builds the profile. On success it starts the timeout, switches the
     * button to disconnect and starts the VPN. On a decode or parse failure it hides the overlay
     * and shows "Server Error".
     */
    private void prepareVpn() {
        layprogress.setVisibility(View.VISIBLE);
        if (loadVpnProfile()) {
            waitConnection = new WaitConnectionAsync();
            waitConnection.execute();
            btnquickconnect.setImageResource(R.drawable.disconnect_button);
            settap.setText("TAP TO DISCONNECT");
            startVpn();
        } else {
            layprogress.setVisibility(View.GONE);
            TELMENIX_MyUtils.Toast(cn, "Server Error");
        }
    }

    /**
     * The global connected server is set before consent is known. prepare returns an intent when
     * the user must still approve VPN use, and null when approval already exists.
     */
    private void startVpn() {
        stopwatch = new TELMENIX_Stopwatch();
        TELMENIX_MyUtils.myConnectedServer = serverModel;
        Intent intent = VpnService.prepare(cn);
        if (intent != null) {
            VpnStatus.updateStateString("USER_VPN_PERMISSION", "",
                    R.string.state_user_vpn_permission,
                    ConnectionStatus.LEVEL_WAITING_FOR_USER_INPUT);
            try {
                startActivityForResult(intent, START_VPN_PROFILE);
            } catch (ActivityNotFoundException ane) {
                VpnStatus.logError(R.string.no_vpn_support_image);
            }
        } else {
            // With approval already given, the result path is invoked directly, so the profile
            // starts the same way as after the dialog.
            onActivityResult(START_VPN_PROFILE, Activity.RESULT_OK, null);
        }

    }

    /**
     * The UI is reset first. Then the profile is marked disconnected and the management interface
     * is told to stop, and that last step is skipped when the service is not bound or has no
     * management.
     */
    private void stopVpn() {
        prepareStopVPN();
        ProfileManager.setConntectedVpnProfileDisconnected(this);
        if (mVPNService != null && mVPNService.getManagement() != null) {
            mVPNService.getManagement().stopVPN(false);
        }

    }

    /**
     * Decodes the Base64 config with DEFAULT flags and parses it into a profile named after the
     * country, then registers it with ProfileManager. Any decode exception, I/O error or parse
     * error returns false, and prepareVpn then reports "Server Error".
     */
    private boolean loadVpnProfile() {
        byte[] decode;
        try {
            decode = Base64.decode(serverModel.getConfig(), Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        ConfigParser configParser = new ConfigParser();
        InputStreamReader isr = new InputStreamReader(new ByteArrayInputStream(decode));

        try {
            configParser.parseConfig(isr);
            vpnProfile = configParser.convertProfile();
            vpnProfile.mName = serverModel.getCountry();
            ProfileManager.getInstance(this).addProfile(vpnProfile);
            return true;
        } catch (IOException | ConfigParser.ConfigParseError ioException) {
            ioException.printStackTrace();
        }
        return false;
    }

    /**
     * Clears both serverModel and the global connected server and resets the UI, so the next
     * quick-connect tap picks a new random server.
     */
    private void showAlert() {

        serverModel = null;
        TELMENIX_MyUtils.myConnectedServer = null;
        prepareStopVPN();
    }

    /**
     * Status extras are acted on only while checkStatus matches this server. The log text loses
     * its colons and is cut at the first comma, so "Connected: x, y" becomes "Connected".
     */
    private void receiveStatus(Context context, Intent intent) {
        if (checkStatus()) {
            changeServerStatus(ConnectionStatus.valueOf(intent.getStringExtra("status")));
            String connectionStatus = VpnStatus.getLastCleanLogMessage(getApplicationContext());
            connectionStatus = connectionStatus.replace(":", "");
            String[] split = connectionStatus.split(",");
            if (split.length > 0) {
                connectionStatus = split[0];
            }
            if (connectionStatus.contains("Connected")) {
                Log.e("AAA", "Connected");
            }
            Log.e("AAA", "Status : " + connectionStatus);
        }
        // On NOPROCESS it waits one second on the receiving thread, then clears everything only if
        // the VPN is still inactive.
        if (intent.getStringExtra("detailstatus").equals("NOPROCESS")) {
            try {
                TimeUnit.SECONDS.sleep(1);
                if (!VpnStatus.isVPNActive()) {
                    serverModel = null;
                    TELMENIX_MyUtils.myConnectedServer = null;
                    prepareStopVPN();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Set to false by the first traffic broadcast, which skips the session fields.
     */
    boolean firstData = true;
    /**
     * Reads the traffic extras only while this server's VPN is active. in and out are finally set
     * from the totals, and those are what gets logged.
     */
    private void receiveTraffic(Context context, Intent intent) {
        if (checkStatus()) {
            String in = "", out = "";
            if (firstData) {
                firstData = false;
            } else {
                in = String.format(intent.getStringExtra("download_session"));
                out = String.format(intent.getStringExtra("upload_session"));
            }
            in = String.format(intent.getStringExtra("download_all"));
            out = String.format("%1$s", (intent.getStringExtra("upload_all")));

            Log.e("AAA", "in : " + in + " Out : " + out);
        }
    }

    /**
     * LEVEL_CONNECTED marks the connection and hides the overlay. LEVEL_NOTCONNECTED only switches
     * the button back. Every other level shows the overlay with the disconnect button and leaves
     * statusConnection false.
     */
    private void changeServerStatus(ConnectionStatus connectionStatus) {
        switch (connectionStatus) {
            case LEVEL_CONNECTED:
                statusConnection = true;
                layprogress.setVisibility(View.GONE);
                long downloaded = TELMENIX_PropertiesService.getDownloaded();
                // The limit is 100 * 1024 * 1024 = 104,857,600 bytes downloaded. The rating flag
                // is cleared only while the screen is in the foreground.
                if (!inBackground && downloaded >= (100 * 1024 * 1024)
                        && TELMENIX_PropertiesService.getShowRating()) {
                    TELMENIX_PropertiesService.setShowRating(false);
                }
                btnquickconnect.setImageResource(R.drawable.disconnect_button);
                settap.setText("TAP TO DISCONNECT");
                break;
            case LEVEL_NOTCONNECTED:
                btnquickconnect.setImageResource(R.drawable.connect_button);
                settap.setText("TAP TO CONNECT");
                break;
            default:
                btnquickconnect.setImageResource(R.drawable.disconnect_button);
                settap.setText("TAP TO DISCONNECT");
                statusConnection = false;
                layprogress.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregiser();
    }

    /**
     * Unregistering a receiver that is not registered throws, and that is caught here. The fields
     * keep their receivers afterwards, so a later call ends in the same catch.
     */
    private void unregiser() {
        try {
            if(br != null) unregisterReceiver(br);
            if(trafficReceiver != null) unregisterReceiver(trafficReceiver);
        } catch (Exception e) {
            Log.e("AAA", "unreg without reg");
        }
    }


    /**
     * Each call creates a new interstitial and starts loading it with the ConsentSDK ad request.
     * Until it loads, the buttons navigate without an ad.
     */
    private void loadInterstitial() {

       interstitialAd = new InterstitialAd(this);
       interstitialAd.setAdUnitId(this.getString(R.string.admob_fullscreen_id));
       interstitialAd.loadAd(ConsentSDK.getAdRequest(this));
   }

    /**
     * Connection timeout that sleeps for the configured automatic-switching seconds. If no
     * LEVEL_CONNECTED arrived meanwhile, automatic switching is on and the screen is in the
     * foreground, it resets through showAlert. Cancelling it before the sleep ends skips
     * onPostExecute.
     */
    private class WaitConnectionAsync extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                TimeUnit.SECONDS.sleep(TELMENIX_PropertiesService.getAutomaticSwitchingSeconds());
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (!statusConnection) {
                if (TELMENIX_PropertiesService.getAutomaticSwitching()) {
                    Log.e("AAA", "");
                    if (!inBackground)
                        showAlert();
                }
            } else {
                Log.e("AAA", "");
            }
        }
    }

    /**
     * Builds ConsentSDK with a log tag, the privacy-policy link and the publisher id, the last two
     * taken from string resources.
     */
    private void initConsentSDK(Context context) {

        consentSDK = new ConsentSDK.Builder(this)
                .addCustomLogTag("CUSTOM_TAG") // Add custom tag
                .addPrivacyPolicy(getString(R.string.privacy_link)) // Add your privacy policy url
                .addPublisherId(getString(R.string.admob_publisher_id)) // Add your admob publisher id
                .build();
    }


    /**
     * Starts both ad kinds. It is reached either right after onCreate's check or from the consent
     * callback.
     */
    private void goToMain() {
        loadInterstitial();
        initNativeAdvanceAds();
    }

    /**
     * Stores isDone in "consentpreff", so onCreate skips the consent check from then on.
     */
    void setPref() {
        SharedPreferences sp = getSharedPreferences("consentpreff", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("isDone", true);
        editor.apply();
    }

    /**
     * Returns false until setPref has run once.
     */
    boolean isConsentDone() {

        SharedPreferences sp = getSharedPreferences("consentpreff", Context.MODE_PRIVATE);
        return sp.getBoolean("isDone", false);
    }

    /**
     * True only when there is an active network and it reports itself connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    // Native Ads implementation
    private FrameLayout flNativeAds;
    /**
     * Ad view whose asset views are registered in initNativeAdvanceAds and filled in
     * populateNativeAdView.
     */
    private UnifiedNativeAdView nativeAdView;
    private List<UnifiedNativeAd> mNativeAds = new ArrayList<>();
    /**
     * Kept in a field, because the load listener asks it whether more ads are still loading.
     */
    private AdLoader adLoader;

    /**
     * Hides the ad container until an ad arrives and registers each asset view with the ad view.
     * It must run before loadNativeAds, because the load listener fills these views.
     */
    private void initNativeAdvanceAds() {
        flNativeAds = findViewById(R.id.flNativeAds);
        flNativeAds.setVisibility(View.GONE);
        nativeAdView = findViewById(R.id.ad_view);
        nativeAdView.setMediaView(nativeAdView.findViewById(R.id.ad_media));
        nativeAdView.setHeadlineView(nativeAdView.findViewById(R.id.ad_headline));
        nativeAdView.setBodyView(nativeAdView.findViewById(R.id.ad_body));
        nativeAdView.setCallToActionView(nativeAdView.findViewById(R.id.ad_call_to_action));
        nativeAdView.setIconView(nativeAdView.findViewById(R.id.ad_icon));

        loadNativeAds();

    }
    /**
     * The casts require the headline and body views to be TextViews, the call-to-action view a
     * Button and the icon an ImageView. A missing icon is made INVISIBLE, keeping its space, and
     * setNativeAd binds the ad once every asset is filled.
     */
    private void populateNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        VideoController vc = nativeAd.getVideoController();


        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });


        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        NativeAd.Image icon = nativeAd.getIcon();

        if (icon == null) {
            adView.getIconView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        adView.setNativeAd(nativeAd);
    }
    /**
     * Requests native ads with video not started muted. A loaded ad is shown only once the loader
     * reports nothing more loading, and a failure is only logged.
     */
    private void loadNativeAds() {


        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(false)
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();


        AdLoader.Builder builder = new AdLoader.Builder(this, getString(R.string.admob_native_id));
        adLoader = builder.forUnifiedNativeAd(
                new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override

                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        // The container becomes visible only when the loader is idle, then the ad
                        // is filled into nativeAdView.
                        if (adLoader.isLoading()) {
                        } else {
                            flNativeAds.setVisibility(View.VISIBLE);
                            populateNativeAdView(unifiedNativeAd, nativeAdView);
                        }


                    }
                }).withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {

                Log.e("TELMENIX_MainActivity",
                                "The previous native ad failed to load. Attempting to"
                                        + " load another.");
                if (adLoader.isLoading()) {
                } else {

                }

            }
        }).withNativeAdOptions(adOptions).build();

        // The request comes from ConsentSDK.getAdRequest, as it does for the interstitial.
        adLoader.loadAd(ConsentSDK.getAdRequest(TELMENIX_MainActivity.this));
    }

}
