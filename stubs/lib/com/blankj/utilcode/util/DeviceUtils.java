// Stand-in for blankj AndroidUtilCode's DeviceUtils.
package com.blankj.utilcode.util;

import android.os.Build;

public final class DeviceUtils {
    private DeviceUtils() {
    }

    /** the device brand, e.g. "HUAWEI", "Xiaomi" */
    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }
}
