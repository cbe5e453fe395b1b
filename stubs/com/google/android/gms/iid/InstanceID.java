// Stand-in for Google Play services' com.google.android.gms.iid.InstanceID.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

/**
 * Tokens made on this device: one per authorized entity and scope, kept in SharedPreferences so
 * they stay the same for the life of the app install.
 */
public class InstanceID {
    private static final String PREFS = "com.google.android.gms.iid";

    private static InstanceID instance;

    private final SharedPreferences prefs;

    private InstanceID(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized InstanceID getInstance(Context context) {
        if (instance == null) {
            instance = new InstanceID(context);
        }
        return instance;
    }

    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        String key = "token|" + authorizedEntity + "|" + scope;
        synchronized (prefs) {
            String token = prefs.getString(key, null);
            if (token == null) {
                token = getId() + ":" + UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString(key, token).commit();
            }
            return token;
        }
    }

    private String getId() {
        String id = prefs.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 11);
            prefs.edit().putString("id", id).commit();
        }
        return id;
    }
}
