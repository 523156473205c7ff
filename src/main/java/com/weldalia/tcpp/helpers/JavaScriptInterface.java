/*
 * Bridge between a WebView page and native code. The page calls checked and scrolled, and the
 * results go into static fields that every instance shares. Native code reads them through the
 * static getters. clear resets all three fields, giving a fresh state before the next page.
 */
package com.weldalia.tcpp.helpers;

import android.webkit.JavascriptInterface;

public final class JavaScriptInterface {

    private static String checkedItems;
    private static boolean isScrolled = false;
    private static boolean isRequiredChecked = false;

    @JavascriptInterface
    public void checked(String checked) {
            MyLogger.logErr("JAvascr " + checked);
        // A null or "false" clears only the required flag; the last non-false value stays in
        // checkedItems.
        if (checked == null || checked.equals("false")) {
            isRequiredChecked = false;
        } else {
            checkedItems = checked;
            isRequiredChecked = true;
        }
    }

    @JavascriptInterface
    public void scrolled(boolean scrolled) {
        MyLogger.logErr("Page is scrolled");
        isScrolled = scrolled;
    }

    public static String getChecked() {
        // A null or the literal text "null" is turned into "[]" and stored, so later calls also
        // return "[]".
        if (checkedItems == null || checkedItems.equalsIgnoreCase("null")) {
            checkedItems = "[]";
        }
        return checkedItems;
    }

    public static boolean isScrolled() {
        return isScrolled;
    }

    public static boolean isRequiredChecked() {
        return isRequiredChecked;
    }

    /**
     * checkedItems is reset to "[]" rather than null, matching what getChecked would return
     * anyway.
     */
    public static void clear() {
        isRequiredChecked = false;
        isScrolled = false;
        checkedItems = "[]";
    }
}
