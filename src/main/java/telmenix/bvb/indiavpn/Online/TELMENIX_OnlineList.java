/*
 * Lists VPN servers read from the local database, either for one country or from the bookmarks,
 * depending on the "bookmark" intent extra. The rows live in the static TELMENIX_ConstantMy.allvpn
 * list, which the adapter shares. A normal tap downloads the server's config from the site,
 * Base64-encodes the file and opens TELMENIX_VpnConnect with it. A bookmark tap passes the stored
 * config on directly. A second action deletes a bookmark after confirmation, and the search box
 * filters the adapter.
 */
package telmenix.bvb.indiavpn.Online;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import telmenix.bvb.indiavpn.TELMENIX_DataBaseHelper;
import telmenix.bvb.indiavpn.TELMENIX_MyUtils;
import telmenix.bvb.indiavpn.TELMENIX_VpnConnect;
import telmenix.bvb.indiavpn.InterFol.TELMENIX_OnMyCommonItem;
import telmenix.bvb.indiavpn.Online.AdFolder.TELMENIX_Ad_onlinelist;
import telmenix.bvb.indiavpn.Online.AsynckFolder.TELMENIX_AsyncDownloadFile;
import telmenix.bvb.indiavpn.Online.ModelFolder.TELMENIX_ServerBase;
import telmenix.bvb.indiavpn.R;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.spongycastle.util.encoders.Base64;

public class TELMENIX_OnlineList extends AppCompatActivity {

    Context cn = this;

    TELMENIX_Ad_onlinelist ad_onlinelist;
    RecyclerView recyclerView;
    LinearLayout layprogress;
    EditText edtsearch;

    TELMENIX_AsyncDownloadFile asyncDownloadFile;
    TELMENIX_DataBaseHelper db;

    ImageView logo;

    String scountry;

    Boolean isbookmark = false;

    private FrameLayout adContainerView;
    AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.telmenix_online_list);

        // The completion listener is empty, so the banner load below does not wait for
        // initialization to finish.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        // The banner view is built in code with the unit ID from resources and added to the
        // container before loadBanner sizes it and requests an ad.
        adContainerView = findViewById(R.id.ad_view_container);
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.admob_banner_id));
        adContainerView.addView(adView);
        loadBanner();

        // This must be read before init(), which picks the title and logo visibility from it.
        isbookmark = getIntent().getBooleanExtra("bookmark", false);

        init();
        resize();
        click();

        scountry = getIntent().getStringExtra("country");
        db = new TELMENIX_DataBaseHelper(cn);

        // If creating or opening the database throws, the error is only printed and the screen
        // carries on.
        try {
            db.createDatabase();
            db.openDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The adapter is given the shared static list, so changes made by getalldatatfromdb and by
        // the delete dialog show up once setvalue is called.
        ad_onlinelist = new TELMENIX_Ad_onlinelist(cn, TELMENIX_ConstantMy.allvpn, isbookmark, new TELMENIX_OnMyCommonItem() {
            @Override
            public void OnMyClick1(final int position, final Object obj) {
                // The check runs before both branches, so bookmarks are blocked offline too, even
                // though their config is already stored.
                if (!TELMENIX_MyUtils.isNetworkConnected(cn)) {
                    TELMENIX_MyUtils.ToastLog(cn, "Please Connect Internet");
                    return;
                }
                TELMENIX_ServerBase base = (TELMENIX_ServerBase) obj;

                // Bookmark rows already hold a config that can be used, so a copy that includes
                // the id goes straight to the connect screen.
                if (isbookmark) {
                    TELMENIX_ServerBase bs = new TELMENIX_ServerBase();
                    bs.setId(base.getId());
                    bs.setConfig(base.getConfig());
                    bs.setIp(base.getIp());
                    bs.setHostname(base.getHostname());
                    bs.setCountry(base.getCountry());
                    bs.setThumb(base.getThumb());
                    startActivity(new Intent(cn, TELMENIX_VpnConnect.class).putExtra("server", bs));
                } else {
                    // The overlay stays up until the download callback hides it; click() makes it
                    // swallow taps meanwhile.
                    layprogress.setVisibility(View.VISIBLE);

                    // This copy has no id. It is final so the callback can replace its config
                    // later.
                    final TELMENIX_ServerBase ss = new TELMENIX_ServerBase();
                    ss.setConfig(base.getConfig());
                    ss.setIp(base.getIp());
                    ss.setHostname(base.getHostname());
                    ss.setCountry(base.getCountry());
                    ss.setThumb(base.getThumb());

                    //download vpn
                    String link = TELMENIX_ConstantMy.siteUrl + "/" + ss.getConfig();
                    // The link joins siteUrl, which has no trailing slash, to the stored config
                    // path with one slash; a config of "a/b" gives siteUrl + "/a/b".
                    Log.e("AAA", "link : " + link);

                    String tempf = getResources().getString(R.string.app_name);
                    // finish reports success and the downloaded file; onProgressUpdate only logs
                    // the percentage.
                    asyncDownloadFile = new TELMENIX_AsyncDownloadFile(link, tempf, "myvpn", new TELMENIX_AsyncDownloadFile.OnFinish() {
                        @Override
                        public void finish(final Boolean b, final File aFile) {

                            // The overlay is hidden first, so it goes away on both success and
                            // failure.
                            layprogress.setVisibility(View.GONE);

                            if (b) {
                                //file downloaded
                                Log.e("AAA", "Downloaded : " + b);
                                try {
                                    // The whole file content, encoded, replaces the config path in
                                    // ss, so the connect screen gets the file body and not a link.
                                    String s = encodeFileToBase64Binary(aFile.getAbsolutePath());
                                    // A result equal to this one fixed encoded value is treated as
                                    // an unusable server: a toast asks for another, and no
                                    // connection starts.
                                    if (s.equalsIgnoreCase("c29tZXRoaW5nIHdlbnQgd3JvbmchISE=")) {
                                        TELMENIX_MyUtils.ToastLog(cn, "Please Select Another Vpn");
                                    } else {
                                        ss.setConfig(s);
                                        startActivity(new Intent(cn, TELMENIX_VpnConnect.class).putExtra("server", ss));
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
                    // The task is kept in a field so that onBackPressed can cancel it.
                    asyncDownloadFile.execute();
                }
            }

            @Override
            public void OnMyClick2(final int position, final Object obj) {
                // Asks for confirmation before deleting a bookmark.
                final TELMENIX_ServerBase serverBase = (TELMENIX_ServerBase) obj;

                final Dialog dialog = new Dialog(cn);
                // Only the dialog layout's own background shows.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // Android needs window features requested before content is set, so this call must
                // stay ahead of setContentView.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.telmenix_dialog_delete);

                LinearLayout laymain = dialog.findViewById(R.id.laymain);
                ImageView icon = dialog.findViewById(R.id.icon);
                ImageView btnno = dialog.findViewById(R.id.btnno);
                ImageView btnyes = dialog.findViewById(R.id.btnyes);

                laymain.setLayoutParams(TELMENIX_MyUtils.getParamsL(cn, 880, 820));

                icon.setLayoutParams(TELMENIX_MyUtils.getParamsLSquare(cn, 276));

                // Yes and No share one LayoutParams object, so both buttons always get the same
                // size.
                LinearLayout.LayoutParams ll = TELMENIX_MyUtils.getParamsL(cn, 324, 122);
                btnyes.setLayoutParams(ll);
                btnno.setLayoutParams(ll);

                btnno.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                btnyes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // A return above zero means a row was removed; only then is the same
                        // object dropped from the shared list and the adapter refreshed. On zero,
                        // the list is left as is and a toast is shown. The dialog closes in both
                        // cases.
                        int id = serverBase.getId();
                        int del = db.deleteBookmark(id);

                        if (del > 0) {
                            TELMENIX_ConstantMy.allvpn.remove(serverBase);
                            ad_onlinelist.setvalue();
                        } else {
                            TELMENIX_MyUtils.ToastLog(cn, "Delete Issue");
                        }

                        dialog.dismiss();
                    }
                });

                dialog.show();

            }
        });

        // This must come after the adapter is built, because it ends by calling the adapter's
        // setvalue.
        getalldatatfromdb(scountry);

        recyclerView.setAdapter(ad_onlinelist);


        edtsearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String search = s.toString();
                // Runs on every edit, so clearing the box passes an empty string to the filter.
                ad_onlinelist.getFilter().filter(search);
            }
        });
    }

    /**
     * Refills the shared list from the bookmarks or from the servers for one country; the country
     * argument is ignored in bookmark mode. Columns are read by index, so both queries must return
     * id, ip, country, hostname, config and image in that order. An empty cursor leaves the list
     * empty, and the adapter is refreshed either way.
     */
    private void getalldatatfromdb(String country) {
        TELMENIX_ConstantMy.allvpn.clear();

        Cursor cursor = null;
        if (isbookmark) {
            cursor = db.getAllBookmark();
        } else {
            cursor = db.getAllVpn(country);
        }
        if (cursor.moveToFirst()) {
            do {
                TELMENIX_ServerBase ss = new TELMENIX_ServerBase();

                int id = cursor.getInt(0);
                String ip = cursor.getString(1);
                String countryName = cursor.getString(2);
                String hn = cursor.getString(3);
                String config = cursor.getString(4);
                String image = cursor.getString(5);

                ss.setId(id);
                ss.setIp(ip);
                ss.setCountry(countryName);
                ss.setHostname(hn);
                ss.setConfig(config);
                ss.setThumb(image);

                TELMENIX_ConstantMy.allvpn.add(ss);
            } while (cursor.moveToNext());
        }
        cursor.close();
        ad_onlinelist.setvalue();
    }


    private void resize() {
        LinearLayout.LayoutParams ll = TELMENIX_MyUtils.getParamsL(cn, 942, 660);
        // The vertical margin scales 70 against a 1920-pixel reference height, multiplying first
        // to keep precision; on a 1280-pixel-high screen 1280*70/1920 gives 46 after integer
        // division.
        ll.topMargin = ll.bottomMargin = (cn.getResources().getDisplayMetrics().heightPixels) * 70 / 1920;
        logo.setLayoutParams(ll);
    }

    private void click() {
        // Swallow taps while the progress overlay is shown
        layprogress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    private void init() {
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(cn, LinearLayoutManager.VERTICAL, false));

        layprogress = findViewById(R.id.layprogress);
        layprogress.setVisibility(View.GONE);
        edtsearch = findViewById(R.id.edtsearch);
        logo = findViewById(R.id.logo);


        TextView settitle = findViewById(R.id.settitle);
        // This default title is overwritten in bookmark mode, which also hides the logo.
        settitle.setText("SELECT FREE VPN");

        if (isbookmark) {
            settitle.setText("BOOKMARK");
            logo.setVisibility(View.GONE);
        } else {
            logo.setVisibility(View.VISIBLE);
        }

        ImageView btnback = findViewById(R.id.btnback);
        btnback.setLayoutParams(TELMENIX_MyUtils.getParamsLSquare(cn, 70));
        btnback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going through onBackPressed means the back button also cancels a running
                // download.
                onBackPressed();
            }
        });

        ImageView btnnext = findViewById(R.id.btnnext);
        // The next button is only sized here and gets no click listener.
        btnnext.setLayoutParams(TELMENIX_MyUtils.getParamsLSquare(cn, 70));
    }


    /**
     * Reads the whole file into memory and encodes it. Base64 output uses only ASCII, so decoding
     * the bytes as US-ASCII loses nothing.
     */
    public static String encodeFileToBase64Binary(String pathuri) throws IOException {
        byte[] fileContent = FileUtils.readFileToByteArray(new File(pathuri));
        byte[] encodedString = Base64.encode(fileContent);
        return new String(encodedString, StandardCharsets.US_ASCII);
    }

    @Override
    public void onBackPressed() {
        // The field stays null unless a normal-mode download was started; cancel(true) also allows
        // a running task to be interrupted.
        if (asyncDownloadFile != null) {
            asyncDownloadFile.cancel(true);
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The helper opened in onCreate is closed once the activity is destroyed.
        db.close();
    }

    private void loadBanner() {
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        // Start loading the ad in the background.
        adView.loadAd(ConsentSDK.getAdRequest(this));
    }

    /**
     * The adaptive banner needs the width in density-independent pixels: 1080 px at density 3.0
     * gives 360. The cast truncates any fraction.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                this, adWidth);
    }
}
