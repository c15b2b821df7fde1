/*
 * Detects device vendor families by exact, case-insensitive comparison of the build's manufacturer
 * and brand strings against short alias lists.
 */
package com.gh.mutipush;

import android.os.Build;

import java.util.Locale;

/**
 * 判断手机厂商系统(华为EMUI、OPPO ColorOS、小米MIUI、vivo FuntouchOS),由设备的编译属性决定
 */
public class Rom {

    public static boolean isEmui() {
        return check("huawei", "honor");
    }

    public static boolean isOppo() {
        return check("oppo", "oneplus", "realme");
    }

    public static boolean isMiui() {
        return check("xiaomi", "redmi");
    }

    public static boolean isVivo() {
        return check("vivo", "iqoo");
    }

    private static boolean check(String... brands) {
        String manufacturer = lower(Build.MANUFACTURER);
        String brand = lower(Build.BRAND);
        for (String b : brands) {
            // A match on either the manufacturer or the brand is enough.
            if (manufacturer.equals(b) || brand.equals(b)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Null becomes empty so it never matches; Locale.ROOT keeps lowercasing independent of the
     * device language.
     */
    private static String lower(String s) {
        return s == null ? "" : s.toLowerCase(Locale.ROOT);
    }
}
