/*
 * Static helpers shared by the screens. They cover layout sizes scaled to the screen, a permission
 * check that also issues the request, a network check, and toasts. The last connected server is
 * kept in a static field that any screen can read or clear.
 */
package telmenix.bvb.indiavpn;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import telmenix.bvb.indiavpn.Online.ModelFolder.TELMENIX_ServerBase;

public class TELMENIX_MyUtils {

    /**
     * The server a VPN was last started for; null when none is connected.
     */
    public static TELMENIX_ServerBase myConnectedServer;

    /**
     * Sizes from a 1080-px-wide design, scaled by the screen width.
     */
    public static LinearLayout.LayoutParams getParamsL(Context cn, int w, int h) {
        int width = cn.getResources().getDisplayMetrics().widthPixels;
        // Integer math truncates; on a 720-px-wide screen, a design width of 540 gives
        // 720*540/1080 = 360 px.
        return new LinearLayout.LayoutParams(width * w / 1080, width * h / 1080);
    }

    public static LinearLayout.LayoutParams getParamsLSquare(Context cn, int s) {
        return getParamsL(cn, s, s);
    }

    /**
     * A square from a 1920-px-tall design, scaled by the screen height.
     */
    public static LinearLayout.LayoutParams getParamsLSquareH(Context cn, int s) {
        // For example, on a 1280-px-tall screen, s = 960 gives 640 px on each side.
        int side = cn.getResources().getDisplayMetrics().heightPixels * s / 1920;
        return new LinearLayout.LayoutParams(side, side);
    }

    /**
     * True when every permission is granted; otherwise asks for them with request code 101.
     */
    public static boolean checkPermission(Context cn, String[] perms) {
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(cn, perm) != PackageManager.PERMISSION_GRANTED) {
                // The first missing permission triggers a request for the whole array; cn must be
                // an Activity for this cast. The answer arrives in that activity's
                // onRequestPermissionsResult with code 101.
                ActivityCompat.requestPermissions((Activity) cn, perms, 101);
                return false;
            }
        }
        return true;
    }

    public static boolean isNetworkConnected(Context cn) {
        ConnectivityManager cm = (ConnectivityManager) cn.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // With no active network, info is null and the device counts as offline.
        return info != null && info.isConnected();
    }

    public static void Toast(Context cn, String text) {
        android.widget.Toast.makeText(cn, text, android.widget.Toast.LENGTH_SHORT).show();
    }

    public static void ToastLog(Context cn, String text) {
        Toast(cn, text);
        // The message is also logged at error level under the tag AAA.
        Log.e("AAA", text);
    }
}
