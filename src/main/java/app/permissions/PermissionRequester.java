package app.permissions;

import android.app.Activity;
import android.os.PowerManager;

import androidx.core.app.ActivityCompat;

/**
 * Runtime permission requests of the main screen. The request code is the one that
 * ScrollingActivity.onRequestPermissionsResult handles.
 */
public final class PermissionRequester {

    public static final int REQUEST_CODE = 1000;

    public static void requestPermissions(Activity activity, String[] permissions) {
        ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE);
    }

    public static boolean isIgnoringBatteryOptimizations(PowerManager powerManager) {
        return powerManager.isIgnoringBatteryOptimizations("com.synerex.newsliceoaristoteleroma");
    }
}
