// Stand-in for blankj AndroidUtilCode's obfuscated DeviceUtils (`t`).
package com.blankj.utilcode.util;

import android.os.Build;

public final class t {
    private t() {
    }

    /** getManufacturer: the device brand, e.g. "HUAWEI", "Xiaomi" */
    public static String g() {
        return Build.MANUFACTURER;
    }
}
