/*
 * Starts the Flurry analytics agent once per process and picks its API key from the app's channel
 * name. lookupFlurryKey maps each name in a fixed set of channel names to its own key. Any other
 * channel, including null or empty, gets the configured key from ConfigHolder. initFlurry builds
 * the agent with the application context, with logging following BelvaLinSdk.enabled, then sets a
 * flag so later calls do nothing.
 */
package com.belvalin.support;

import android.content.Context;
import android.text.TextUtils;

import com.flurry.android.FlurryAgent;
import com.belvalin.BelvaLinSdk;
import com.belvalin.campaign.ChannelInfo;
import com.belvalin.settings.ConfigHolder;

public final class FlurryInitializer {

  /**
   * Created eagerly when the class loads, so getInstance needs no locking.
   */
  private static final FlurryInitializer instance = new FlurryInitializer();

  /**
   * Set only after the build call returns, so if build throws, a later call tries again.
   */
  private boolean flurryInitialized = false;

  private FlurryInitializer() {
  }

  public static FlurryInitializer getInstance() {
    return instance;
  }

  /**
   * Names are compared exactly and case-sensitively, in order, and the first match returns; any
   * other spelling falls through to the configured default.
   */
  public static String lookupFlurryKey(String channel) {
    if (!TextUtils.isEmpty(channel)) {
      if (channel.equals("paerjiate1")) {
        return "FLURRY_API_KEY_01";
      }
      if (channel.equals("paerjiate2")) {
        return "FLURRY_API_KEY_02";
      }
      if (channel.equals("paerjiate3")) {
        return "FLURRY_API_KEY_03";
      }
      if (channel.equals("paerjiate4")) {
        return "FLURRY_API_KEY_04";
      }
      if (channel.equals("paerjiate5")) {
        return "FLURRY_API_KEY_05";
      }
      if (channel.equals("paerjiate6")) {
        return "FLURRY_API_KEY_06";
      }
      if (channel.equals("paerjiate7")) {
        return "FLURRY_API_KEY_07";
      }
      if (channel.equals("paerjiate8")) {
        return "FLURRY_API_KEY_08";
      }
      if (channel.equals("idvert1")) {
        return "FLURRY_API_KEY_09";
      }
      if (channel.equals("idvert2")) {
        return "FLURRY_API_KEY_10";
      }
      if (channel.equals("idvert3")) {
        return "FLURRY_API_KEY_11";
      }
      if (channel.equals("idvert4")) {
        return "FLURRY_API_KEY_12";
      }
      if (channel.equals("idvert5")) {
        return "FLURRY_API_KEY_13";
      }
      if (channel.equals("idvert6")) {
        return "FLURRY_API_KEY_14";
      }
      if (channel.equals("idvert7")) {
        return "FLURRY_API_KEY_15";
      }
      if (channel.equals("idvert8")) {
        return "FLURRY_API_KEY_16";
      }
      if (channel.equals("idvert9")) {
        return "FLURRY_API_KEY_17";
      }
      if (channel.equals("idvert10")) {
        return "FLURRY_API_KEY_18";
      }
      if (channel.equals("idvert11")) {
        return "FLURRY_API_KEY_19";
      }
      if (channel.equals("idvert12")) {
        return "FLURRY_API_KEY_20";
      }
      if (channel.equals("idvert13")) {
        return "FLURRY_API_KEY_21";
      }
      if (channel.equals("coolpad")) {
        return "FLURRY_API_KEY_22";
      }
      if (channel.equals("meizu")) {
        return "FLURRY_API_KEY_23";
      }
      if (channel.equals("gionee")) {
        return "FLURRY_API_KEY_24";
      }
      if (channel.equals("bullet")) {
        return "FLURRY_API_KEY_25";
      }
      if (channel.equals("xiaomi")) {
        return "FLURRY_API_KEY_26";
      }
      if (channel.equals("bazaar")) {
        return "FLURRY_API_KEY_27";
      }
      if (channel.equals("aiweii")) {
        return "FLURRY_API_KEY_28";
      }
      if (channel.equals("magictel")) {
        return "FLURRY_API_KEY_29";
      }
      if (channel.equals("sms20170729_130")) {
        return "FLURRY_API_KEY_30";
      }
      if (channel.equals("xender")) {
        return "FLURRY_API_KEY_31";
      }
      if (channel.equals("vivo")) {
        return "FLURRY_API_KEY_32";
      }
      if (channel.equals("getjar")) {
        return "FLURRY_API_KEY_33";
      }
      if (channel.equals("mistore")) {
        return "FLURRY_API_KEY_34";
      }
      if (channel.equals("yangpin")) {
        return "FLURRY_API_KEY_35";
      }
      if (channel.equals("ptl")) {
        return "FLURRY_API_KEY_36";
      }
      if (channel.equals("cube26")) {
        return "FLURRY_API_KEY_37";
      }
      if (channel.equals("jet")) {
        return "FLURRY_API_KEY_38";
      }
      if (channel.equals("oppostore")) {
        return "FLURRY_API_KEY_39";
      }
      if (channel.equals("360company")) {
        return "FLURRY_API_KEY_40";
      }
    }
    // Reached for empty channels and for every name not listed above.
    return ConfigHolder.getInstance().getConfig
        ().getFlurryKey();
  }

  public void initFlurry
      (Context context) {

    // A null context leaves the flag unset, so a later call with a context still initializes the
    // agent.
    if (!flurryInitialized && context != null) {

      // The agent is built with the application context, which outlives any activity passed in.
      Context applicationContext = context.getApplicationContext();

      new FlurryAgent.Builder().withLogEnabled(BelvaLinSdk.enabled)
          .build(applicationContext, lookupFlurryKey(ChannelInfo.getInstance().channelName));

      flurryInitialized = true;
    }
  }
}
