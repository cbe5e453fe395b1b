package com.belvalin.p.news;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.brivotec.utils.ScreenUtils;

import java.util.Locale;

/**
 * Caches the network type. Subclasses get onNetworkChanged after the type is refreshed and the
 * cached network info is reset.
 */
public abstract class NetworkMonitor {

    /**
     * Stays "mobile" until register or the first connectivity broadcast.
     */
    protected String networkType = "mobile";

    protected Context context;
    protected ConnectivityManager connectivityManager;


    public NetworkMonitor(Context context) {
        this.context = context;
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)){
                networkType = getNetworkType();
                ScreenUtils.resetNetworkInfo();
                onNetworkChanged(context, intent);
            }
        }
    };

    /**
     * Returns the lower-cased type name, or "" when no network is available. The service is looked
     * up once.
     */
    public String getNetworkType(){
        if(null == connectivityManager){
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        }

        NetworkInfo networkInfo =  connectivityManager.getActiveNetworkInfo();
        if(networkInfo != null && networkInfo.isAvailable()){
            return networkInfo.getTypeName().toLowerCase(Locale.ROOT);
        }

        return "";
    }

    protected abstract void onNetworkChanged(Context context, Intent intent);

    public boolean isMobile(){
        return !TextUtils.isEmpty(networkType) && networkType.equals("mobile");
    }

    public boolean isWifi(){
        return networkType.equals("wifi");
    }

    /**
     * Reads the type right away so it does not stay at the default. Each register needs a matching
     * unregister.
     */
    public void register(){
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        networkType = getNetworkType();
    }

    public void unregister(){
        context.unregisterReceiver(receiver);
    }

    public boolean isOnline(){
        return ScreenUtils.isNetworkAvailable(context);
    }

    /**
     * Feed items are tagged with the user group only while online.
     */
    public boolean isEnabled(){
        return isOnline();
    }

    /**
     * A failed video cover is retried only while online.
     */
    public boolean isVideoEnabled(){
        return isOnline();
    }

    /**
     * Videos are preloaded only while online; the preloader sizes the request by network type.
     */
    public boolean isPreloadEnabled(){
        return isOnline();
    }

    /**
     * On mobile data the gallery loads the smaller thumbnail images.
     */
    public boolean shouldLoadImages(){
        return isMobile();
    }

    /**
     * An unread gallery item is fetched (which logs the read) only while online; offline only the
     * read log is queued.
     */
    public boolean isLogEnabled(){
        return isOnline();
    }

    /**
     * Quick read asks the server for news only while online; offline it takes the stored news.
     */
    public boolean isNewsCached(){
        return isOnline();
    }
}
