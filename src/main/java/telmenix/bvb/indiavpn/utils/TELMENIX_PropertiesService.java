/*
 * Keeps the settings in static fields, so they return to the defaults each time the process
 * starts. Only showRating has a setter; the other settings can only be read.
 */
package telmenix.bvb.indiavpn.utils;

/**
 * The connection settings, with their defaults.
 */
public class TELMENIX_PropertiesService {

    private static long downloaded = 0;
    private static boolean showRating = true;
    private static boolean automaticSwitching = true;
    private static int automaticSwitchingSeconds = 40;

    public static long getDownloaded() {
        return downloaded;
    }

    public static boolean getShowRating() {
        return showRating;
    }

    public static void setShowRating(boolean b) {
        showRating = b;
    }

    public static boolean getAutomaticSwitching() {
        return automaticSwitching;
    }

    public static int getAutomaticSwitchingSeconds() {
        return automaticSwitchingSeconds;
    }
}
