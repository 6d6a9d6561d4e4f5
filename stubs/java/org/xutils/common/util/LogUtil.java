// Stand-in for xUtils3's LogUtil: a small working replacement written for this app's calls.
package org.xutils.common.util;

import android.util.Log;

public final class LogUtil {

    private static final String TAG = "xUtils";

    private LogUtil() {
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }
}
