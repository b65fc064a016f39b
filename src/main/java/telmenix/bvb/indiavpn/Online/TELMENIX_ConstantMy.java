package telmenix.bvb.indiavpn.Online;

import telmenix.bvb.indiavpn.Online.ModelFolder.TELMENIX_ServerBase;

import java.util.ArrayList;

public class TELMENIX_ConstantMy {

    /**
     * Shared server list. The online list screen clears it and refills it from the database on
     * every load.
     */
    public static ArrayList<TELMENIX_ServerBase> allvpn = new ArrayList<>();

    public static Boolean isfirst = true;

    /**
     * The server-list site's root (no trailing slash) and the IP-lookup address. A run or test
     * points them at a replacement on this machine.
     */
    public static String siteUrl = "https://kernvpn.com";
    public static String ipLookupUrl = "http://www.ip-api.com/json";
}
