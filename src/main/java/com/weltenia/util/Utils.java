/*
 * Holds c, a pass-through that returns exactly the string it is given, null included, so wrapping
 * a value in c never changes it.
 */
package com.weltenia.util;

/**
 * @FullName : <pre>com.weltenia.util.Utils.java</pre>
 * @Description : Utilities of the library
 * @Key property: NONE
 * ---------------------------------------------------------
 */
public class Utils {

    /**
     * Hides a key or IV from a reader in the library. No decoder is written here: the argument is
     * returned unchanged, so the given strings are the key and the IV as they stand.
     */
    public static String c(String text) {
        return text;
    }
}
