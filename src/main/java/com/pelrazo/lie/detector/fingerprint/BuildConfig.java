package com.pelrazo.lie.detector.fingerprint;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
