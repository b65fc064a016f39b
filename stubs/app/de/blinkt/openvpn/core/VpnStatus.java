/*
 * Stand-in for the OpenVPN engine (a device-level tunnel, not rebuilt here): only the members this
 * app calls. It parses real config text, but no tunnel is built: the service reports the states
 * that a tunnel coming up and going down would report, and moves no bytes.
 */
package de.blinkt.openvpn.core;

import android.content.Context;
import android.util.Log;

import java.util.Locale;

/** The last state the engine reported. */
public class VpnStatus {

    /**
     * Three levels only; the real enum also has LEVEL_AUTH_FAILED, LEVEL_NONETWORK and others.
     */
    public enum ConnectionStatus {
        LEVEL_CONNECTED,
        LEVEL_NOTCONNECTED,
        LEVEL_WAITING_FOR_USER_INPUT
    }

    private static String mLastState = "NOPROCESS";
    private static String mLastMessage = "";
    private static ConnectionStatus mLastLevel = ConnectionStatus.LEVEL_NOTCONNECTED;

    /**
     * Only stores the values; the real one also notifies its state listeners.
     */
    public static synchronized void updateStateString(String state, String msg, int resid, ConnectionStatus level) {
        mLastState = state;
        mLastMessage = msg;
        mLastLevel = level;
    }

    public static void logError(int resid) {
        Log.e("VpnStatus", "error " + resid);
    }

    /** The last state as a word, then its message, such as "Connected: SUCCESS,203.0.113.7". */
    public static synchronized String getLastCleanLogMessage(Context context) {
        String word = mLastState.replace('_', ' ').toLowerCase(Locale.ROOT);
        return Character.toUpperCase(word.charAt(0)) + word.substring(1) + ": " + mLastMessage;
    }

    /** True from a tunnel's start until it reports NOPROCESS. */
    public static synchronized boolean isVPNActive() {
        return mLastLevel != ConnectionStatus.LEVEL_NOTCONNECTED && mLastLevel != ConnectionStatus.LEVEL_WAITING_FOR_USER_INPUT;
    }
}
