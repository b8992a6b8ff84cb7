package com.obveren.base.utils;

import android.os.Build;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;

import com.obveren.core.base.AppContext;

public class FingerprintUtils {

    /**
     * 是否支持指纹: the device has a fingerprint sensor and at least one fingerprint enrolled.
     */
    public static boolean isSupported() {
        // Fingerprint APIs start at API 23 (M). Before that, or with no application context, the
        // result is false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || AppContext.getApplication() == null) {
            return false;
        }
        FingerprintManagerCompat manager = FingerprintManagerCompat.from(AppContext.getApplication());
        return manager.isHardwareDetected() && manager.hasEnrolledFingerprints();
    }
}
