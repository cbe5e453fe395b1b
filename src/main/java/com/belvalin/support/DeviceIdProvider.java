/*
 * Works out a device id once per instance and keeps it in deviceId for later calls. With the
 * phone-state permission, the id is the hash of IMEI, IMSI and SIM serial joined together. Without
 * it, the id comes from the advertising id, then Build.SERIAL, then an id cached in DeviceConfig,
 * then the hash of model name plus current time. A result that is empty or equal to one fixed hash
 * value is replaced by ensureNonEmptyDid with a random hash, which is also saved to DeviceConfig.
 */
package com.belvalin.support;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.brivotec.utils.PermissionUtils;
import com.brivotec.utils.ScreenUtils;
import com.belvalin.config.DeviceConfig;
import com.brivotec.utils.HashUtils;

import java.util.Random;

/**
 * Device info id provider
 */
public class DeviceIdProvider {

  private String deviceId = "";

  /**
   * The replacement hashes the decimal string of the current millisecond time plus a random value
   * from 0 to 999. Any other non-empty did passes through unchanged.
   */
  public static String ensureNonEmptyDid(String did) {
    if (TextUtils.isEmpty(did) || "d41d8cd98f00b204e9800998ecf8427e".equals(did)) {
      Log.e("", " ### =====> checkEmptyDid: did生成因子为空!!! ");
      did = HashUtils.hash(String.valueOf(System.currentTimeMillis() + new Random().nextInt(1000)));
      // 将这个did保存下来，下次再用
      DeviceConfig.getInstance().saveDeviceUniqueId(did);
    }
    return did;
  }

  // 生成did的方式
  // 1. 有电话权限：deviceid(IMEI+IMSI+手机SN) -> MD5()
  // 2. 没有电话权限：
  // 2.1 有谷歌服务：google play advertising id -> MD5()
  // 2.2 无谷歌服务：
  // 2.2.1 手机带有序列号：SERIAL -> MD5()
  // 2.2.2 手机没有序列号 -> provideBrandInfo
  //       a. 存在本地缓存did: 缓存的did
  //       b. 不存在本地缓存did: model+devicetime ->MD5()
  public String getDeviceId(Context context) {

    // 记住了一份，就不用重新算了
    if (!TextUtils.isEmpty(deviceId))
      return deviceId;

    if (!hasPhonePermission(context)) {
      // 没有打电话权限
      String advertisingId = getAdvertisingId();
      if (!TextUtils.isEmpty(advertisingId)) {
        // 有google advertisingid
        Log.e("", "### ===> advertisingId did 生成");
        deviceId = HashUtils.hash(advertisingId);
      } else {
        // 继续用序列号，如果没有序列号，就生成一个 model+currenttime

        // 如果没有序列号，直接退取缓存的did
        String serial = getSerialNumber();
        // An empty serial and Build.UNKNOWN both count as having no serial.
        if (TextUtils.isEmpty(serial) || Build.UNKNOWN.equals(serial)) {
          String cachedId = getCachedDid();
          if (!TextUtils.isEmpty(cachedId)) {
            Log.e("", "### ===> provideCacheDid did 生成");
            // A cached id is used as stored and is not hashed again.
            deviceId = cachedId;
          } else {
            // model+currenttime
            deviceId = HashUtils.hash(buildFallbackDid());
            Log.e("", "### ===> provideBrandInfo did 生成");
          }
        } else {
          Log.e("", "### ===> provideDeviceSerial did 生成");
          deviceId = HashUtils.hash(getSerialNumber());
        }
      }
    } else {
      // 有打电话权限
      Log.e("", "### ===> provideImeiStuff did 生成");

      // The three parts are joined as strings before hashing; a null part becomes the text "null".
      String source = getImeiDeviceKey(context);
      deviceId = HashUtils.hash(source);
    }

    // did因子为空时生成随机did并保存
    deviceId = ensureNonEmptyDid(deviceId);
    return deviceId;
  }

  /**
   * 构建辅助Did
   */
  public String buildFallbackDid() {
    // Example: model "Model X 2" at time 1234 gives "Model-X-21234", since spaces become dashes.
    return Build.MODEL.replace(" ", "-") + System.currentTimeMillis();
  }

  /**
   * 是否有需要的权限
   */
  public boolean hasPhonePermission(Context context) {
    return PermissionUtils.hasPhoneStatePermission(context);
  }

  /**
   * Imei唯一标示
   */
  public String getImeiDeviceKey(Context context) {
    return ScreenUtils.getImei(context)
        + ScreenUtils.getImsi(context) + ScreenUtils.getSimSerialNumber(context);
  }

  /**
   * 获取Google Advertising Id
   */
  public String getAdvertisingId() {
    return DeviceConfig.getInstance().getAdvertisingId();
  }

  /**
   * 获取序列号
   */
  public String getSerialNumber() {
    return Build.SERIAL;
  }

  /**
   * 获取缓存的Did
   */
  public String getCachedDid() {
    return DeviceConfig.getInstance().getDeviceId();
  }
}
