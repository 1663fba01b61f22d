// Stand-in for Alibaba SDK's AliSDKLogger: writes to the Android log.
package com.alibaba.sdk.android.trace;

import android.util.Log;

public class AliSDKLogger {

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
