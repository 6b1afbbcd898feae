package com.startapp.android.publish;

import android.content.Context;

/**
 * Stand-in for the StartApp SDK, whose ad network can't be had here. init does no network work; it
 * is only noted in StartAppAd's list of calls.
 */
public class StartAppSDK {
	public static void init(Context context, String developerId, String appId, boolean returnAds) {
		StartAppAd.calls.add("init");
	}
}
