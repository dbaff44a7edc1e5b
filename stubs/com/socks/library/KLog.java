// Stand-in for the third-party KLog logger, which no registry here serves: e(Object) only.
package com.socks.library;

import android.util.Log;

public class KLog {

    public static void e(Object msg) {
        // Logs the bare text; the library's KLog prefixes the caller's file and line.
        Log.e("KLog", String.valueOf(msg));
    }
}
