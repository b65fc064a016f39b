/*
 * Stand-in for the OpenVPN engine (a device-level tunnel, not rebuilt here): only the members this
 * app calls. It parses real config text, but no tunnel is built: the service reports the states
 * that a tunnel coming up and going down would report, and moves no bytes.
 */
package de.blinkt.openvpn.core;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import de.blinkt.openvpn.VpnProfile;

/**
 * Started for a profile, it stands in for the tunnel coming up: state CONNECTED, a status broadcast
 * and a traffic broadcast. stopVPN takes it down again: state NOPROCESS, a status broadcast, and the
 * service stops.
 */
public class OpenVPNService extends Service {

    public static final String START_SERVICE = "de.blinkt.openvpn.START_SERVICE";
    static final String EXTRA_PROFILE_UUID = "de.blinkt.openvpn.profileUUID";

    private final IBinder binder = new LocalBinder();

    public class LocalBinder extends Binder {
        public OpenVPNService getService() {
            return OpenVPNService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        VpnProfile profile = intent == null ? null
                : ProfileManager.getInstance(this).get(intent.getStringExtra(EXTRA_PROFILE_UUID));
        if (profile == null) {
            return START_NOT_STICKY;
        }
        ProfileManager.setConnectedVpnProfile(profile);
        // Goes straight to CONNECTED. The engine first passes through states such as WAIT, AUTH
        // and GET_CONFIG while the tunnel comes up.
        report("CONNECTED", "SUCCESS," + profile.mServerName, VpnStatus.ConnectionStatus.LEVEL_CONNECTED);
        // No tunnel is built, so no bytes have moved either way.
        String moved = "0 B";
        Intent traffic = new Intent("traffic_action");
        traffic.putExtra("download_session", moved);
        traffic.putExtra("upload_session", moved);
        traffic.putExtra("download_all", moved);
        traffic.putExtra("upload_all", moved);
        sendBroadcast(traffic);
        return START_NOT_STICKY;
    }

    /** This service is its own management interface. */
    public OpenVPNService getManagement() {
        return this;
    }

    public boolean stopVPN(boolean replaceConnection) {
        ProfileManager.setConntectedVpnProfileDisconnected(this);
        report("NOPROCESS", "", VpnStatus.ConnectionStatus.LEVEL_NOTCONNECTED);
        stopSelf();
        return true;
    }

    private void report(String state, String message, VpnStatus.ConnectionStatus level) {
        VpnStatus.updateStateString(state, message, 0, level);
        Intent status = new Intent("de.blinkt.openvpn.VPN_STATUS");
        status.putExtra("status", level.name());
        status.putExtra("detailstatus", state);
        sendBroadcast(status);
    }
}
