// Stand-in for Volley's com.android.volley.VolleyLog.
package com.android.volley;

import android.util.Log;

public class VolleyLog {
    public static boolean DEBUG = Log.isLoggable("Volley", Log.VERBOSE);
}
