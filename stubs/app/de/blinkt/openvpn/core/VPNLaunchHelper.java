/*
 * Stand-in for the OpenVPN engine (a device-level tunnel, not rebuilt here): only the members this
 * app calls. It parses real config text, but no tunnel is built: the service reports the states
 * that a tunnel coming up and going down would report, and moves no bytes.
 */
package de.blinkt.openvpn.core;

import android.content.Context;
import android.content.Intent;

import de.blinkt.openvpn.VpnProfile;

public class VPNLaunchHelper {

    public static void startOpenVpn(VpnProfile startprofile, Context context) {
        Intent intent = new Intent(context, OpenVPNService.class);
        intent.putExtra(OpenVPNService.EXTRA_PROFILE_UUID, startprofile.getUUIDString());
        context.startService(intent);
    }
}
