package app.optional.voice;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

/**
 * 录音权限的检查与申请
 */
public class PermissionHelper {
    public static final int REQUEST_CODE = 1001;

    public static boolean hasPermission(Context context) {
        return context.checkPermission(Manifest.permission.RECORD_AUDIO, Process.myPid(),
                Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermission(Activity activity) {
        activity.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_CODE);
    }
}
