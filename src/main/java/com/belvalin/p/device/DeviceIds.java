/*
 * Supplies device identifiers and location as request-ready strings: each raw value is passed
 * through UrlUtils.encrypt and then URL-encoded by encodeValue. The IMEI, IMSI, MAC address,
 * Android ID and advertising id are computed on first use and kept in static fields, so later
 * calls return the stored string. Latitude and longitude are recomputed on every call and never
 * stored.
 */
package com.belvalin.p.device;

import android.text.TextUtils;

import com.brivotec.utils.ScreenUtils;
import com.brivotec.utils.crypto.UrlUtils;
import com.belvalin.BelvaLinSdk;
import com.belvalin.config.DeviceConfig;
import com.belvalin.support.LocationCache;

import java.net.URLEncoder;

public class DeviceIds {

    /**
     * An empty field means "not obtained yet" to its getter, so a device that yields no value is
     * queried again on each call instead of caching the empty result.
     */
    private static String imei = "";
    private static String imsi = "";
    private static String macAddress = "";
    private static String androidId = "";

    private static String aid = "";


    public static String getImei() {
        if (!TextUtils.isEmpty(imei)) {
            return imei;
        }
        // The first call needs BelvaLinSdk.getContext() to be available, since the raw value is
        // read through it.
        imei = encodeValue(UrlUtils.encrypt(ScreenUtils.getImei(BelvaLinSdk.getContext())));
        return imei;
    }

    /**
     * Null or empty gives "". Otherwise the value is encoded a second time on top of
     * UrlUtils.encrypt, using the platform default charset.
     */
    private static  String encodeValue(String value){
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        return URLEncoder.encode(value);
    }


    public static String getImsi() {
        if (!TextUtils.isEmpty(imsi)) {
            return imsi;
        }
        imsi = encodeValue(UrlUtils.encrypt(ScreenUtils.getImsi(BelvaLinSdk.getContext())));
        return imsi;
    }

    public static String getMacAddress() {
        if (!TextUtils.isEmpty(macAddress)) {
            return macAddress;
        }
        macAddress = encodeValue(UrlUtils.encrypt(ScreenUtils.getMacAddress(BelvaLinSdk.getContext())));
        return macAddress;
    }

    public static String getAndroidId() {
        if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        }
        androidId = encodeValue(UrlUtils.encrypt(ScreenUtils.getAndroidId(BelvaLinSdk.getContext())));
        return androidId;
    }

    public static String getAid() {
        if (!TextUtils.isEmpty(aid)) {
            return aid;
        }
        // The advertising id comes from DeviceConfig rather than from ScreenUtils like the other
        // identifiers.
        aid = encodeValue(UrlUtils.encrypt(DeviceConfig.getInstance().getAdvertisingId()));
        return aid;

    }


    public static String getLatitude() {
        return encodeValue(UrlUtils.encrypt(LocationCache.getLatitude(BelvaLinSdk.getContext())));
    }

    public static String getLongitude() {
        return encodeValue(UrlUtils.encrypt(LocationCache.getLongitude(BelvaLinSdk.getContext())));
    }
}
