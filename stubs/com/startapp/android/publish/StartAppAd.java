package com.startapp.android.publish;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the StartApp ads (slider, splash and interstitial), whose ad network can't be had
 * here. It shows no ads; it only notes in calls which ones the app asked for.
 */
public class StartAppAd {
	public static final List<String> calls = new ArrayList<String>();

	public StartAppAd(Context context) {
	}

	public static void showSlider(Activity activity) {
		calls.add("showSlider");
	}

	public static void showSplash(Activity activity, Bundle savedInstanceState) {
		calls.add("showSplash");
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onBackPressed() {
		calls.add("onBackPressed");
	}

	public void showAd() {
		calls.add("showAd");
	}

	public void loadAd() {
		calls.add("loadAd");
	}
}
