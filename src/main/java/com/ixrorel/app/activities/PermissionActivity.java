/*
 * Runs a runtime permission request for a caller and reports the outcome through a
 * PermissionCallback. start() keeps the callback in a static field and launches this activity with
 * the permissions in an extra. Before Android M it reports success at once. From M on, the system
 * result is sorted per permission into denied, never-ask-again or granted. onGranted is called
 * only when every requested permission was granted, and the activity then finishes.
 */
package com.ixrorel.app.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.ixrorel.app.permission.PermissionCallback;

/**
 * 权限管理
 */
public class PermissionActivity extends Activity {
    public static final String EXTRA_PERMISSIONS = "permissions";
    /**
     * Static, so the callback reaches the new activity without going through the intent. A second
     * start() before the first finishes replaces it.
     */
    private static PermissionCallback callback;

    private static final int REQUEST_CODE_PERMISSIONS = 100;

    public static void start(Context context, String[] permissions, PermissionCallback callback) {
        PermissionActivity.callback = callback;
        Intent intent = new Intent(context, PermissionActivity.class);
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        // Needed so start() also works from a Context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!getIntent().hasExtra(EXTRA_PERMISSIONS)) return;

        String[] permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(permissions, REQUEST_CODE_PERMISSIONS);
        } else {
            // Below API 23, permissions are granted at install time, so success is reported
            // without asking.
            callback.onGranted();
            finish();
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_PERMISSIONS: {
                // Read right after the result. A denied permission that no longer shows a
                // rationale is treated as "never ask again".
                boolean[] rationale = new boolean[permissions.length];
                for (int i = 0; i < permissions.length; i++) {
                    rationale[i] = shouldShowRequestPermissionRationale(permissions[i]);
                }

                handleResults(permissions, grantResults, rationale);
                break;
            }
        }
    }

    /**
     * Handles the requested permissions results.<br>
     * This decides what is the next step.
     */
    @TargetApi(Build.VERSION_CODES.M)
    void handleResults(String[] permissions, int[] grantResults, boolean[] rationale) {
        int countRequest = permissions.length;
        int countPermissions = 0;

        for (int i = 0; i < countRequest; i++) {
            // 已授权
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                ++countPermissions;
            } else {
                if (rationale[i]) {
                    // 已拒绝
                    callback.onDenied(permissions[i]);
                } else {
                    callback.onNeverAskAgain(permissions[i]);
                }
            }
        }
        // An interrupted request delivers empty arrays; the countRequest check keeps that from
        // counting as success. Example: 3 requested and 2 granted gives no onGranted, only one
        // denied or never-ask-again call.
        if (countRequest > 0 && countPermissions == countRequest) {
            callback.onGranted();
        }
        finish();
    }
}
