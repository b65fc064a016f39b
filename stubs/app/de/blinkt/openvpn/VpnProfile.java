/*
 * Stand-in for the OpenVPN engine (a device-level tunnel, not rebuilt here): only the members this
 * app calls. It parses real config text, but no tunnel is built: the service reports the states
 * that a tunnel coming up and going down would report, and moves no bytes.
 */
package de.blinkt.openvpn;

import java.util.UUID;

public class VpnProfile {

    public String mName;
    /** The host of the config's first remote. */
    public String mServerName;
    private final String mUuid = UUID.randomUUID().toString();

    public VpnProfile(String name) {
        mName = name;
    }

    public String getUUIDString() {
        return mUuid;
    }
}
