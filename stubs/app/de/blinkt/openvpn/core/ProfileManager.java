/*
 * Stand-in for the OpenVPN engine (a device-level tunnel, not rebuilt here): only the members this
 * app calls. It parses real config text, but no tunnel is built: the service reports the states
 * that a tunnel coming up and going down would report, and moves no bytes.
 */
package de.blinkt.openvpn.core;

import android.content.Context;

import de.blinkt.openvpn.VpnProfile;

import java.util.HashMap;
import java.util.Map;

/** Keeps the profiles added to it, and which one is connected. */
public class ProfileManager {

    private static ProfileManager instance;
    private static VpnProfile connectedProfile;
    private final Map<String, VpnProfile> profiles = new HashMap<>();

    /**
     * Ignores the context and starts empty, holding profiles only in memory, unlike the real
     * engine, which loads saved profiles from preferences.
     */
    public static synchronized ProfileManager getInstance(Context context) {
        if (instance == null) {
            instance = new ProfileManager();
        }
        return instance;
    }

    public synchronized void addProfile(VpnProfile profile) {
        profiles.put(profile.getUUIDString(), profile);
    }

    synchronized VpnProfile get(String uuid) {
        return profiles.get(uuid);
    }

    static synchronized void setConnectedVpnProfile(VpnProfile profile) {
        connectedProfile = profile;
    }

    public static synchronized void setConntectedVpnProfileDisconnected(Context context) {
        connectedProfile = null;
    }
}
