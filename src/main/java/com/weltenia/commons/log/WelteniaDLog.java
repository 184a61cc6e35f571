/*
 * Static pass-throughs to android.util.Log at debug and error level. The tag and message reach Log
 * unchanged, so Log's own rules for them apply.
 */
package com.weltenia.commons.log;

import android.util.Log;

/**
 * @FullName : <pre>com.weltenia.commons.log.WelteniaDLog.java</pre>
 * @Description : The library's log, over android.util.Log
 * @Key property: NONE
 * ---------------------------------------------------------
 */
public class WelteniaDLog {

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
