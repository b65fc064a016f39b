/*
 * Builds a server from its five string parts through the inherited setters, leaving id at 0.
 * getCountryLong returns the same value as getCountry.
 */
package telmenix.bvb.indiavpn;

import telmenix.bvb.indiavpn.Online.ModelFolder.TELMENIX_ServerBase;

/**
 * A stored server as the server list shows it; the connect screen reads it as a
 * TELMENIX_ServerBase.
 */
public class TELMENIX_ServerModel extends TELMENIX_ServerBase {

    public TELMENIX_ServerModel(String hostName, String ip, String countryLong, String ovpnConfig, String thumb) {
        setHostname(hostName);
        setIp(ip);
        setCountry(countryLong);
        setConfig(ovpnConfig);
        setThumb(thumb);
    }

    public String getCountryLong() {
        return getCountry();
    }
}
