/*
 * Tests strings for usable content. checkStringData rejects null, empty and the literal "null";
 * checkFullStringData also rejects "0"; isErrorString and isErrorFlag return the exact opposite of
 * these two.
 */
package com.sylatec.utility;

public class TextUtils {

    public static boolean checkStringData(String data) {
        return !(data == null || data.contentEquals("")
                || data.contentEquals("null") || android.text.TextUtils.isEmpty(data));
    }

    /**
     * For "0", checkStringData returns true, but this method returns false.
     */
    public static boolean checkFullStringData(String data) {
        return !(data == null || data.contentEquals("")
                || data.contentEquals("null") || android.text.TextUtils.isEmpty(data) || data.contentEquals("0"));
    }

    public static boolean isErrorString(String data) {
        return (data == null || data.contentEquals("")
                || data.contentEquals("null") || android.text.TextUtils.isEmpty(data));
    }

    public static boolean isErrorFlag(String data) {
        return (data == null || data.contentEquals("") || data.contentEquals("0")
                || data.contentEquals("null") || android.text.TextUtils
                    .isEmpty(data));
    }
}
