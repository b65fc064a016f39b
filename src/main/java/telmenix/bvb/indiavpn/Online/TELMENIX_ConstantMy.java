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
}
