/*
 * Two-step runtime permission request under the fixed request code 100: requestMultiPermissions
 * asks the system only for permissions not yet granted, or reports success at once, and the
 * activity forwards its permission result to requestPermissionsResult, which reports success or
 * cancel to the same PermissionGrant.
 */
package com.mideto.apptecher.Model.aliRtc.utils;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态权限申请，结果经 BaseActivity.onRequestPermissionsResult 以请求码 100 回到这里
 */
public class PermissionUtils {
    private static final int CODE_MULTI_PERMISSION = 100;

    public interface PermissionGrant {
        void onPermissionGranted(int requestCode);

        void onPermissionCancel();
    }

    /**
     * 只申请尚未授予的权限，全部已授予时直接回调 onPermissionGranted
     */
    public static void requestMultiPermissions(Activity activity, String[] permissions, PermissionGrant grant) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            // Called synchronously, before requestMultiPermissions returns, so callers must be
            // ready for that.
            grant.onPermissionGranted(CODE_MULTI_PERMISSION);
        } else {
            ActivityCompat.requestPermissions(activity, denied.toArray(new String[0]), CODE_MULTI_PERMISSION);
        }
    }

    /**
     * 有任一权限被拒绝时回调 onPermissionCancel
     */
    public static void requestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                                                int[] grantResults, PermissionGrant grant) {
        if (requestCode != CODE_MULTI_PERMISSION) {
            return;
        }
        // The first denied entry ends the check with one cancel callback; an empty grantResults
        // array passes the loop and is reported as granted.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                grant.onPermissionCancel();
                return;
            }
        }
        grant.onPermissionGranted(requestCode);
    }
}
