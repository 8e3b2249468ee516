// Stand-in for blankj AndroidUtilCode's PermissionUtils (its PermissionActivity).
package com.blankj.utilcode.util;

import android.app.Activity;
import android.os.Bundle;

public final class PermissionUtils {
    private PermissionUtils() {
    }

    /** Asks for the permissions in the "permissions" extra (String[]), then closes. */
    public static class PermissionActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            String[] permissions = getIntent().getStringArrayExtra("permissions");
            if (permissions == null || permissions.length == 0) finish();
            else requestPermissions(permissions, 1);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            finish();
        }
    }
}
