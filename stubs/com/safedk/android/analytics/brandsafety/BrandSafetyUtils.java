// Stand-in for SafeDK's BrandSafetyUtils (an ad-SDK monitor, not served): it watches for no ad
// clicks and lets the intent pass.
package com.safedk.android.analytics.brandsafety;

import android.content.Intent;

public class BrandSafetyUtils {

    public static void detectAdClick(Intent intent, String sdkPackage) {
    }
}
