package com.adsdk.sdk.nativeads;

/** Stand-in for a native ad service (not served) that the code names and never calls: empty. */
public class NativeAdManager {
}
