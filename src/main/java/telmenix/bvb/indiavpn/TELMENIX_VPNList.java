/*
 * Lists the VPN servers stored in the local database and, when one is tapped, downloads its config
 * file and opens the connect screen with that file's Base64 text. onCreate attaches an adaptive
 * banner, opens the database (refreshDb), sets the list's layout manager (init), copies every row
 * into allserver and then hands that list to the adapter. The adapter reports taps back through
 * the OnMyClick1 callback, which runs the download and the hand-off. The list is read once, so
 * servers added later appear only when the screen is created again.
 */
package telmenix.bvb.indiavpn;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import telmenix.bvb.indiavpn.AdFolder.TELMENIX_Ad_VpnList;
import telmenix.bvb.indiavpn.InterFol.TELMENIX_OnMyCommonItem;
import telmenix.bvb.indiavpn.Online.AsynckFolder.TELMENIX_AsyncDownloadFile;
import telmenix.bvb.indiavpn.Online.TELMENIX_ConstantMy;
import telmenix.bvb.indiavpn.Online.TELMENIX_OnlineList;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class TELMENIX_VPNList extends AppCompatActivity {
    /**
     * Set at construction, before onCreate, and used wherever the adapter, toasts, the database
     * helper or intents need a Context.
     */
    Context cn=this;
    TELMENIX_DataBaseHelper db;
    /**
     * Filled only once, in onCreate, and shared with the adapter, which holds this same list.
     */
    ArrayList<TELMENIX_ServerModel> allserver=new ArrayList<>();
    RecyclerView recyclerView;
    TELMENIX_Ad_VpnList ad_vpnList;

    private FrameLayout adContainerView;
    AdView adView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.telmenix_vpnlist);
        // The completion callback is empty, so loadBanner below runs without waiting for
        // initialization to finish.
        MobileAds.initialize(TELMENIX_VPNList.this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        adContainerView = findViewById(R.id.ad_view_container);
        // The banner is built in code and placed in the layout container; loadBanner needs adView
        // assigned first.
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.admob_banner_id));
        adContainerView.addView(adView);
        loadBanner();
        // Must run before the cursor read below, because it assigns db. If creating or opening
        // fails, the error is only printed and db is still set.
        refreshDb();
        // Assigns recyclerView, which setAdapter at the end of onCreate depends on.
        init();
        resize();
        click();

        // Columns are read by position, so indexes 0 to 5 must follow the column order that
        // getAllVpn returns: id, ip, country, hostname, config, thumb. Column 0 is only logged and
        // is not passed to the model.
        Cursor cursor = db.getAllVpn();
        Log.e("AAA", "Count : " + cursor.getCount());
        // On an empty table moveToFirst is false, so allserver stays empty and the list shows no
        // rows.
        if (cursor.moveToFirst()) {
            do {
                int ids = cursor.getInt(0);
                String ip = cursor.getString(1);
                String country_long = cursor.getString(2);
                String host_name = cursor.getString(3);
                String ovpnConfig = cursor.getString(4);
                String thumb = cursor.getString(5);
                Log.e("AAA", " " + ids + " Host : " + host_name + " ip : " + ip);

                TELMENIX_ServerModel serverModel = new TELMENIX_ServerModel(host_name, ip, country_long, ovpnConfig, thumb);
                allserver.add(serverModel);
            } while (cursor.moveToNext());
        }
        // Both are closed once the rows are copied, because the models keep only the copied
        // strings.
        cursor.close();
        db.close();

       ad_vpnList =new TELMENIX_Ad_VpnList(cn, allserver, new TELMENIX_OnMyCommonItem() {
            @Override
            public void OnMyClick1(int pos, Object ob) {
                 final TELMENIX_ServerModel serverModel = (TELMENIX_ServerModel) ob;
                // Without a network the tap ends with a toast and nothing is downloaded.
                if (!TELMENIX_MyUtils.isNetworkConnected(cn)) {
                    TELMENIX_MyUtils.ToastLog(cn, "Please Connect Internet");
                    return;
                }
                // The stored config only names the file to fetch; as in TELMENIX_OnlineList it is
                // replaced by that file's Base64 text before connecting.
                String link = TELMENIX_ConstantMy.siteUrl + "/" + serverModel.getConfig();
                new TELMENIX_AsyncDownloadFile(link, getString(R.string.app_name), "myvpn", new TELMENIX_AsyncDownloadFile.OnFinish() {
                    @Override
                    public void finish(Boolean b, File aFile) {
                        // A false flag ends the tap with a toast; aFile is used only after a
                        // successful download.
                        if (!b) {
                            TELMENIX_MyUtils.ToastLog(cn, "Fail Download");
                            return;
                        }
                        try {
                            String s = TELMENIX_OnlineList.encodeFileToBase64Binary(aFile.getAbsolutePath());
                            // A result equal to this fixed Base64 text is treated as unusable: the
                            // user is asked to pick another server and no screen opens.
                            if (s.equalsIgnoreCase("c29tZXRoaW5nIHdlbnQgd3JvbmchISE=")) {
                                TELMENIX_MyUtils.ToastLog(cn, "Please Select Another Vpn");
                            } else {
                                // A copy, so the listed row keeps its link for the next tap. The
                                // key "server" must match the one TELMENIX_VpnConnect reads.
                                startActivity(new Intent(cn, TELMENIX_VpnConnect.class).putExtra("server", new TELMENIX_ServerModel(
                                        serverModel.getHostname(), serverModel.getIp(), serverModel.getCountry(), s, serverModel.getThumb())));
                            }
                        } catch (IOException e) {
                            // An IOException from reading the file is only printed, so the tap
                            // then ends with no toast.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onProgressUpdate(int progress) {
                    }
                }).execute();
            }

            @Override
            public void OnMyClick2(int pos, Object ob) {

            }
        });


        recyclerView.setAdapter(ad_vpnList);
    }




    /**
     * createDatabase runs before openDatabase. Any failure from either is caught here, so callers
     * still get a helper object.
     */
    void refreshDb() {
        db = new TELMENIX_DataBaseHelper(cn);
        try {
            db.createDatabase();
            db.openDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void init() {
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(cn, LinearLayoutManager.VERTICAL, false));
    }
    /**
     * The size must be set on the AdView before loadAd; the request itself comes from the consent
     * library.
     */
    private void loadBanner() {
        AdSize adSize = getAdSize();
        // Set the adSize for the AdView.
        adView.setAdSize(adSize);
        AdRequest adRequest = ConsentSDK.getAdRequest(this);
        adView.loadAd(adRequest);
    }

    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = outMetrics.widthPixels;
        // Converts the window width from pixels to density-independent units, e.g. 1080 px at
        // density 2.75 gives 392.7, cast down to 392.
        int adWidth = (int) (adWidthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    private void click() {
    }

    private void resize() {
    }

}
