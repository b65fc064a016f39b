/*
 * Shows the device's public IP, city and region by fetching a JSON lookup on a background thread,
 * while an adaptive banner ad loads at the bottom of the screen. onCreate finds the views in init,
 * sizes them in resize, then starts the worker thread with the progress layout visible. The worker
 * posts its results back through runOnUiThread and hides the progress layout once the attempt
 * ends, whether it worked or not. The region shown depends on checkStatus: while
 * TELMENIX_MyUtils.myConnectedServer is set and the VPN is active, a random entry from
 * presetRegions replaces the fetched region.
 */
package telmenix.bvb.indiavpn;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import telmenix.bvb.indiavpn.Online.TELMENIX_ConstantMy;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import de.blinkt.openvpn.core.VpnStatus;

import java.io.IOException;
import java.util.Random;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class TELMENIX_CheckIp extends AppCompatActivity {

    TextView setregion, setcity, setip;
    Context cn = this;

    ImageView logo;
    LinearLayout laywidth, layprogress;
    LinearLayout lay1, lay2, lay3;

    private FrameLayout adContainerView;
    AdView adView;
    /**
     * A new entry is picked each time a lookup finishes while connected, so reopening the screen
     * can show a different name.
     */
    String[] presetRegions = {"Mumbai", "Banglore", "Chennai"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.telmenix_check_ip);

        // The listener is empty and loadBanner does not wait for it; the ad request is sent
        // straight after this call.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        adContainerView = findViewById(R.id.ad_view_container);
        // The AdView is built in code so that its size can come from getAdSize, which loadBanner
        // sets before it loads the ad.
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.admob_banner_id));
        adContainerView.addView(adView);
        loadBanner();

        // init must run first, because resize, the worker thread and the progress toggle all use
        // the view fields it assigns.
        init();
        resize();
        click();

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // This runs off the main thread because execute() blocks on the network, and
                // Android refuses network calls on the main thread.
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder().url(TELMENIX_ConstantMy.ipLookupUrl).get().build();

                try {
                    Response response = client.newCall(request).execute();
                    String responseStrings = response.body().string();

                    try {
                        JSONObject myresponse = new JSONObject(responseStrings);

                        // getString throws JSONException if any of the five keys is missing, so
                        // nothing is shown and control goes to the catch below; "query" carries
                        // the IP.
                        String ip = myresponse.getString("query");
                        String region = myresponse.getString("regionName");
                        String city = myresponse.getString("city");
                        String country = myresponse.getString("country");
                        String countryCode = myresponse.getString("countryCode");

                        String flaglink = "https://www.countryflags.io/" + countryCode + "/flat/64.png";

                        // View updates must run on the UI thread, so the parsed values are handed
                        // over here.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {


                                // While connected, show one of the preset regions instead of the real one
                                if (checkStatus()) {
                                    Random random = new Random();
                                    // nextInt(3) returns 0 to 2; for example, 1 picks "Banglore".
                                    String presetRegion = presetRegions[random.nextInt(presetRegions.length)];
                                    setregion.setText(presetRegion);
                                } else {
                                    setregion.setText(region);
                                }

                                // City and IP are always the fetched values, even while a preset
                                // region is shown.
                                setcity.setText(city);
                                setip.setText(ip);

                                layprogress.setVisibility(View.GONE);

                            }
                        });

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // A failed lookup or an answer without these fields ends the progress as well.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        layprogress.setVisibility(View.GONE);
                    }
                });
            }
        };

        Thread mythread = new Thread(runnable);
        // The layout is made visible before the thread starts, so the worker's hide can never come
        // before this show.
        layprogress.setVisibility(View.VISIBLE);
        mythread.start();
    }


    /**
     * Returns true only when a server is set in TELMENIX_MyUtils.myConnectedServer and VpnStatus
     * also reports the VPN as active.
     */
    private boolean checkStatus() {
        if (TELMENIX_MyUtils.myConnectedServer != null) {
            return VpnStatus.isVPNActive();
        } else {
            return false;
        }
    }

    private void resize() {

         LinearLayout.LayoutParams params = TELMENIX_MyUtils.getParamsLSquareH(cn, 600);
        logo.setLayoutParams(params);

        int w = cn.getResources().getDisplayMetrics().widthPixels;
        // Widths scale from a 1080-pixel design; on a 720 px screen, 720*836/1080 gives 557 after
        // integer division.
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(w * 836 / 1080, LinearLayout.LayoutParams.WRAP_CONTENT);
        laywidth.setLayoutParams(params1);

        LinearLayout.LayoutParams params5 = TELMENIX_MyUtils.getParamsL(cn, 836, 130);
        // One LayoutParams instance is shared by all three rows, so changing it later resizes all
        // of them together.
        lay1.setLayoutParams(params5);
        lay2.setLayoutParams(params5);
        lay3.setLayoutParams(params5);

    }

    private void init() {
        layprogress = findViewById(R.id.layprogress);
        layprogress.setVisibility(View.GONE);

        setregion = findViewById(R.id.setregion);
        setcity = findViewById(R.id.setcity);
        setip = findViewById(R.id.setip);

        laywidth = findViewById(R.id.laywidth);
        logo = findViewById(R.id.logo);

        lay1 = findViewById(R.id.lay1);
        lay2 = findViewById(R.id.lay2);
        lay3 = findViewById(R.id.lay3);

        ImageView img_back = findViewById(R.id.btnback);
        LinearLayout.LayoutParams params = TELMENIX_MyUtils.getParamsLSquare(cn, 70);
        img_back.setLayoutParams(params);
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ImageView settings =findViewById(R.id.btnnext);
        LinearLayout.LayoutParams params2 = TELMENIX_MyUtils.getParamsLSquare(cn, 80);
        settings.setLayoutParams(params2);

        // The button is made visible and sized, but this screen gives it no click handler.
        settings.setVisibility(View.VISIBLE);
    }

    private void click() {

    }


    private void loadBanner() {
        AdSize adSize = getAdSize();
        // Set the adaptive ad size to the ad view.
        adView.setAdSize(adSize);

        // The request comes from ConsentSDK, so the user's consent choice is applied to the ad
        // request.
        AdRequest adRequest = ConsentSDK.getAdRequest(this);
        adView.loadAd(adRequest);
    }

    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts pixels to dp; for example, 1080 px at a density of 2.75 gives 392 after
        // truncation.
        int adWidth = (int) (widthPixels / density);

        // Get adaptive banner for orientation and width
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }
}
