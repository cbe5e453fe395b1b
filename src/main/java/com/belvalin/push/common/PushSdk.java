package com.belvalin.push.common;

/**
 * The push services named in a push's "push_sdk" label (compared without case).
 */
public enum PushSdk {
    GCM
}
