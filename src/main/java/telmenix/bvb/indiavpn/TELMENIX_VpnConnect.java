/*
 * Shows one VPN server and connects or disconnects it through the bundled OpenVPN library. The
 * server comes from the "server" intent extra, or else from the shared
 * TELMENIX_MyUtils.myConnectedServer. To connect, the Base64 config is decoded, parsed into a
 * VpnProfile and registered, VPN permission is requested, and onActivityResult starts the tunnel.
 * Status and traffic broadcasts then update the view, but only while checkStatus finds this server
 * is the shared connected one and the VPN is active. A WaitConnectionAsync timer leaves the screen
 * if no connection arrives in time. While resumed, the activity binds OpenVPNService so stopVpn
 * can reach its management interface.
 */
package telmenix.bvb.indiavpn;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.VpnService;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import telmenix.bvb.indiavpn.Online.ModelFolder.TELMENIX_ServerBase;
import telmenix.bvb.indiavpn.utils.TELMENIX_PropertiesService;
import telmenix.bvb.indiavpn.utils.TELMENIX_Stopwatch;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.ConfigParser;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.ProfileManager;
import de.blinkt.openvpn.core.VPNLaunchHelper;
import de.blinkt.openvpn.core.VpnStatus;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.TimeUnit;

public class TELMENIX_VpnConnect extends AppCompatActivity {
    Context cn=this;
    TELMENIX_ServerBase serverModel;
    LinearLayout layprogress,layupdown;
    TextView setupload,setdownload,setupload1,setdownload1,setstatus,setip;
    ImageView logo,btnbookmark;
    ImageView btnconnect;
    /**
     * Set true only on LEVEL_CONNECTED and cleared by other levels and by prepareStopVPN;
     * WaitConnectionAsync reads it once its wait ends.
     */
    private boolean statusConnection =false;
    InterstitialAd interstitialAd;
    private WaitConnectionAsync waitConnection;

    /**
     * Request code that ties the system VPN-permission screen to the branch in onActivityResult
     * that starts the profile.
     */
    private static final int START_VPN_PROFILE=70;
    private VpnProfile vpnProfile;
    private TELMENIX_Stopwatch stopwatch;
    /**
     * firstData makes the first traffic broadcast skip the session values; inBackground is true
     * between onPause and onResume.
     */
    private boolean inBackground=false,firstData=true;
    /**
     * Holds the result of bindService so onPause unbinds only after a bind that succeeded.
     */
    private boolean isBindedService = false;
    /**
     * Static and set only through mConnection; it stays null until the service binds and becomes
     * null again when it disconnects, so stopVpn checks it first.
     */
    private static OpenVPNService mVPNService;

    public static final String BROADCAST_ACTION = "de.blinkt.openvpn.VPN_STATUS";
    private BroadcastReceiver br,trafficReceiver;
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            TELMENIX_VpnConnect.mVPNService = ((OpenVPNService.LocalBinder)service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            TELMENIX_VpnConnect.mVPNService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.telmenix_vpn_connect);
        // Runs first so interstitialAd is set before onBackPressed, which the missing-server
        // branch below can call.
        loadInterstitial();
        // Finds the views; resize and click use them, so the order matters.
        init();
        resize();
        click();

        serverModel = getIntent().getParcelableExtra("server");
        if (serverModel==null)
        {
            // With no extra, the last server connected from this screen is shown instead; with
            // neither, the screen closes, and the return keeps the rest of onCreate from using a
            // null serverModel.
            if (TELMENIX_MyUtils.myConnectedServer==null) {
                onBackPressed();
                return;
            }
            serverModel= TELMENIX_MyUtils.myConnectedServer;
        }

        setip.setText(serverModel.getIp());

        TELMENIX_DataBaseHelper db =new TELMENIX_DataBaseHelper(cn);
        try {
            db.createDatabase();
            db.openDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The database is queried even if create or open threw above. An IP that is already
        // bookmarked disables the button, so it cannot be added twice from here.
        Boolean isAlready = db.checkIpinBookmark(serverModel.getIp());
        db.close();
        btnbookmark.setEnabled(!isAlready);
        if (isAlready)
            btnbookmark.setImageResource(R.drawable.bookmarkpress_button);
        else
            btnbookmark.setImageResource(R.drawable.bookmark_button);

        //broadcast receiver
        br = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                receiveStatus(context,intent);
            }
        };
        registerReceiver(br, new IntentFilter(BROADCAST_ACTION));

        trafficReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                receiveTraffic(context,intent);
            }
        };
        registerReceiver(trafficReceiver, new IntentFilter("traffic_action"));

        Log.e("AAA"," server ip : "+serverModel.getIp());

        if (checkStatus()) {
            TELMENIX_MyUtils.Toast(cn,"Connected");
            String netStat = VpnStatus.getLastCleanLogMessage(getApplicationContext());
            netStat = netStat.replace(":","");
            String[] s1 = netStat.split(",");
            if (s1.length>0) {
                String s=s1[0];
            }
            Log.e("AAA", "");
        } else
        {
            TELMENIX_MyUtils.Toast(cn,"DisConnected");
        }
    }


    private void receiveStatus(Context context, Intent intent) {
        if (checkStatus()) {
            VpnStatus.ConnectionStatus level = VpnStatus.ConnectionStatus.valueOf(intent.getStringExtra("status"));
            changeServerStatus(level);
            String netStat = VpnStatus.getLastCleanLogMessage(getApplicationContext());
            netStat = netStat.replace(":","");
            String[] s1 = netStat.split(",");
            if (s1.length>0) {
                netStat=s1[0];
            }
            if (netStat.equalsIgnoreCase("Connected SUCCESS")) {
                setstatus.setText("Connected");
                Log.e("AAA", "Connected");
            } else
            {
                setstatus.setText(netStat);
                Log.e("AAA", "Status : "+netStat);
            }
        }

        // When no OpenVPN process is running, the receiver waits one second and resets the view to
        // disconnected if VpnStatus still reports no active tunnel.
        if (intent.getStringExtra("detailstatus").equals("NOPROCESS")) {
            try {
                TimeUnit.SECONDS.sleep(1);
                if (!VpnStatus.isVPNActive()) {
                    prepareStopVPN();
                }

            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Each total is split on spaces into value and unit, e.g. "1.5 MB" shows "1.5" and "MB". A
     * total with fewer than two parts leaves the text unchanged.
     */
    private void receiveTraffic(Context context, Intent intent) {
        if (checkStatus()) {
            String duration, lastPacketReceive, byteIn, byteOut;
            if (firstData) {
                firstData = false;
            } else {
                duration = String.format(intent.getStringExtra("download_session"));
                lastPacketReceive = String.format(intent.getStringExtra("upload_session"));
            }
            byteIn = String.format(intent.getStringExtra("download_all"));
            byteOut = String.format("%1$s", intent.getStringExtra("upload_all"));
            Log.e("AAA", "in : " + byteIn + " Out : " + byteOut);
            String[] speedup = byteOut.split(" ");
            String[] speeddown = byteIn.split(" ");
            if (speedup.length>=2) {
                setupload.setText(speedup[0]);
                setupload1.setText(speedup[1]);
            }
            if (speeddown.length>=2) {
                setdownload.setText(speeddown[0]);
                setdownload1.setText(speeddown[1]);
            }

        }
    }

    /**
     * LEVEL_CONNECTED hides the progress and marks the screen connected. The rating flag is
     * cleared once total downloads reach 104857600 bytes (100 MiB) while in the foreground.
     * LEVEL_NOTCONNECTED only swaps the button image. Every other level shows the progress and
     * marks the screen not connected.
     */
    private void changeServerStatus(VpnStatus.ConnectionStatus level) {
        switch (level) {
            case LEVEL_CONNECTED:
                statusConnection =true;
                layprogress.setVisibility(View.GONE);
                if (!inBackground  && TELMENIX_PropertiesService.getDownloaded()>= 104857600L && TELMENIX_PropertiesService.getShowRating()) {
                    TELMENIX_PropertiesService.setShowRating(false);
                }
                btnconnect.setImageResource(R.drawable.connect_button1);
                break;
            case LEVEL_NOTCONNECTED:
                btnconnect.setImageResource(R.drawable.disconnect_button1);
                break;
            default:
                btnconnect.setImageResource(R.drawable.connect_button1);
                statusConnection =false;
                layprogress.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        inBackground =false;
        // The intent carries start=false with BIND_AUTO_CREATE, so the bind gives access to the
        // service without asking it to start a connection.
        Intent intent = new Intent(this, OpenVPNService.class);
        intent.setAction(OpenVPNService.START_SERVICE);
        intent.putExtra("start",false);
        isBindedService = bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        // One second later, without holding the UI thread, the status is checked again. If the
        // tunnel dropped in that time, the shared server is cleared and Disconnected is shown.
        if (checkStatus()) {
            setstatus.setText("Connected");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!checkStatus()) {
                        TELMENIX_MyUtils.myConnectedServer=null;
                        btnconnect.setImageResource(R.drawable.disconnect_button1);
                        setstatus.setText("Disconnected");
                    }
                }
            }, 1000);
        } else
        {
            btnconnect.setImageResource(R.drawable.disconnect_button1);
            setstatus.setText("Disconnected");
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unbinding happens only if the bind in onResume succeeded; the flag is reset first so a
        // second pause does not unbind again.
        if(isBindedService){
            isBindedService = false;
            unbindService(mConnection);
        }
        // While this is set, until onResume, the rating update and the automatic-switch alert are
        // suppressed.
        inBackground =true;
    }

    private void click() {
        btnconnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                connectDisconnect();
            }
        });
        layprogress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
             }
        });

        btnbookmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addtoBookmark();
            }
        });
    }

    /**
     * A positive row id from addBookmark counts as success and locks the button in its pressed
     * state; anything else only shows a failure toast.
     */
    private void addtoBookmark() {
        TELMENIX_DataBaseHelper db=new TELMENIX_DataBaseHelper(cn);
        try {
            db.createDatabase();
            db.openDatabase();
            long res = db.addBookmark(serverModel);
            if (res > 0) {
                TELMENIX_MyUtils.ToastLog(cn, "Bookmark");
                btnbookmark.setEnabled(false);
                btnbookmark.setImageResource(R.drawable.bookmarkpress_button);
            } else
                TELMENIX_MyUtils.ToastLog(cn, "Bookmark Fail");
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void resize() {
        LinearLayout.LayoutParams paramslogo = TELMENIX_MyUtils.getParamsLSquare(cn,506);
        logo.setLayoutParams(paramslogo);

        LinearLayout.LayoutParams paramsbookmase = TELMENIX_MyUtils.getParamsL(cn,38,54);
        btnbookmark.setLayoutParams(paramsbookmase);
        LinearLayout.LayoutParams paramsconnbrt = TELMENIX_MyUtils.getParamsL(cn,428,162);
        btnconnect.setLayoutParams(paramsconnbrt);
    }

    private void init() {
        btnconnect =findViewById(R.id.btnconnect);
        layprogress =findViewById(R.id.layprogress);
        // The progress overlay starts hidden and is shown only by prepareVpn or by non-connected
        // status levels.
        layprogress.setVisibility(View.GONE);
        setupload =findViewById(R.id.setupload);
        setdownload =findViewById(R.id.setdownload);
        setupload1 =findViewById(R.id.setupload1);
        setdownload1 =findViewById(R.id.setdownload1);
        setstatus =findViewById(R.id.setstatus);
        btnbookmark=findViewById(R.id.btnbookmark);
        setip =findViewById(R.id.setip);
        logo=findViewById(R.id.logo);
        layupdown=findViewById(R.id.layupdown);

        ImageView back=findViewById(R.id.btnback);
        LinearLayout.LayoutParams paramsback= TELMENIX_MyUtils.getParamsLSquare(cn,70);
        back.setLayoutParams(paramsback);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ImageView btnnext=findViewById(R.id.btnnext);
        LinearLayout.LayoutParams paramshome= TELMENIX_MyUtils.getParamsLSquare(cn,80);
        btnnext.setLayoutParams(paramshome);
        btnnext.setVisibility(View.VISIBLE);

    }

    /**
     * The display counts as connected only when the shared server has the same hostname as this
     * screen's server and VpnStatus reports an active tunnel. A tunnel to another server therefore
     * reads as disconnected here.
     */
    private boolean checkStatus() {
        if (TELMENIX_MyUtils.myConnectedServer!=null && TELMENIX_MyUtils.myConnectedServer.getHostname().equals(serverModel.getHostname())) {
            return VpnStatus.isVPNActive();
        }
        return false;
    }

    /**
     * One button toggles the tunnel: it stops when checkStatus is true and starts otherwise.
     */
    void connectDisconnect(){

        if (checkStatus()) {
            stopVpn();
        }
        else
        {
            prepareVpn();
        }
     }

    /**
     * Resets only the view and the shared server; the tunnel itself is stopped by stopVpn.
     * Cancelling the timer means its onPostExecute will not run, so it cannot close the screen
     * later.
     */
    private void prepareStopVPN() {
        statusConnection =false;
        setstatus.setText("Disconnected");
        if (waitConnection!=null) {
            waitConnection.cancel(false);
        }
        layprogress.setVisibility(View.GONE);
        btnconnect.setImageResource(R.drawable.disconnect_button1);
        TELMENIX_MyUtils.myConnectedServer=null;
    }

    /**
     * Sleeps for the configured number of seconds off the UI thread. If no connection has arrived
     * by then, automatic switching is on and the screen is in the foreground, showAlert leaves the
     * screen.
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
                if (TELMENIX_PropertiesService.getAutomaticSwitching()){
                    Log.e("AAA","");
                    if (!inBackground)
                        showAlert();
                }
            } else
            {
                Log.e("AAA","");
            }
        }
    }

    /**
     * The timer and startVpn run only after the profile parses; otherwise the progress is hidden
     * again and a toast reports the error.
     */
    private void prepareVpn() {
         layprogress.setVisibility(View.VISIBLE);
        if (loadVpnProfile()) {
            waitConnection = new WaitConnectionAsync();
            waitConnection.execute();
            btnconnect.setImageResource(R.drawable.connect_button1);
            startVpn();
        } else {
            layprogress.setVisibility(View.GONE);
            TELMENIX_MyUtils.Toast(cn,"Server Error");
        }
     }

    /**
     * The shared server is set before permission is asked, so checkStatus matches as soon as the
     * tunnel comes up. VpnService.prepare returns null when permission is already granted, and the
     * start then goes straight through onActivityResult with RESULT_OK.
     */
    private void startVpn() {
        stopwatch =new TELMENIX_Stopwatch();
        TELMENIX_MyUtils.myConnectedServer = serverModel;
        Intent intent = VpnService.prepare(cn);
        if (intent != null) {
            VpnStatus.updateStateString("USER_VPN_PERMISSION", "", R.string.state_user_vpn_permission,
                    VpnStatus.ConnectionStatus.LEVEL_WAITING_FOR_USER_INPUT);
            try {
                startActivityForResult(intent, START_VPN_PROFILE);
            } catch (ActivityNotFoundException ane) {
                // On a device with no permission screen the error is only logged, and the progress
                // overlay stays visible.
                VpnStatus.logError(R.string.no_vpn_support_image);
            }
        } else {
            onActivityResult(START_VPN_PROFILE, Activity.RESULT_OK, null);
        }
    }

    /**
     * The management call is made only while the service is bound and exposes a management
     * interface; the view and profile state are reset either way.
     */
    private void stopVpn() {
        prepareStopVPN();

        ProfileManager.setConntectedVpnProfileDisconnected(this);
        if (mVPNService != null && mVPNService.getManagement() != null)
            mVPNService.getManagement().stopVPN(false);
    }

    /**
     * The config must be Base64 text; a decode or parse failure returns false. A parsed profile is
     * named after the server's country and added to ProfileManager before onActivityResult
     * launches it.
     */
    private boolean loadVpnProfile() {
        byte[] data;
        try {
            data = Base64.decode(serverModel.getConfig(), Base64.DEFAULT);
        }catch (Exception e) {
            e.printStackTrace();
          return false;
        }
        ConfigParser cp = new ConfigParser();
        InputStreamReader isr = new InputStreamReader(new ByteArrayInputStream(data));
        try {
            cp.parseConfig(isr);
            vpnProfile= cp.convertProfile();
            vpnProfile.mName= serverModel.getCountry();
            ProfileManager.getInstance(this).addProfile(vpnProfile);
              return true;
        } catch (IOException | ConfigParser.ConfigParseError e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Used only by the timer: after the toast the view is reset and the screen is left.
     */
    private void showAlert(){

        TELMENIX_MyUtils.Toast(cn,"Please Select Another Vpn...");
        prepareStopVPN();
        onBackPressed();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than OK, whatever the request code, resets the view and leaves the
        // screen.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == START_VPN_PROFILE) {
              VPNLaunchHelper.startOpenVpn(vpnProfile, getBaseContext());
            }
        } else {
            prepareStopVPN();
            onBackPressed();
         }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering is wrapped so that an exception from either call is logged instead of
        // thrown.
        try {
            unregisterReceiver(br);
            unregisterReceiver(trafficReceiver);
        }
        catch (Exception e){
            Log.e("AAA","unreg without reg");
        }

     }

    @Override
    public void onBackPressed() {
        // With a loaded interstitial, the ad is shown and the screen closes only when the ad is
        // closed. In both branches the timer is cancelled so it cannot act after leaving.
        if (interstitialAd.isLoaded()) {
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    finish();
                    if (waitConnection!=null) {
                        waitConnection.cancel(false);
                     }
                 }
            });
            interstitialAd.show();
          } else {
            super.onBackPressed();
            if (waitConnection!=null) {
                waitConnection.cancel(false);
             }
         }

      }

    private void loadInterstitial() {
        // Loaded in onCreate with a consent-aware request; onBackPressed shows it only if loading
        // has finished by then.
        interstitialAd = new InterstitialAd(TELMENIX_VpnConnect.this);
        interstitialAd.setAdUnitId(getString(R.string.admob_fullscreen_id));
        AdRequest adRequest = ConsentSDK.getAdRequest(this);
        interstitialAd.loadAd(adRequest);
    }
}
