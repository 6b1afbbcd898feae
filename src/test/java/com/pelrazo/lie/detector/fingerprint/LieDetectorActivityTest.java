/*
 * Exercises LieDetectorActivity's screen: a fingerpad scan from touch to verdict, aborting a scan,
 * steering the verdict with volume keys, the two buttons, the ad calls and lifecycle cleanup.
 * Before each test, launch() sets up a fresh activity and finds the message text and the fingerpad
 * image. Scans are moved forward by running main-looper tasks one at a time or by idling the
 * looper. The vibrator and sound pool are checked through Robolectric shadows, with the activity's
 * private soundPool field read by reflection, and the ad calls through the shared StartAppAd.calls
 * list.
 */
package com.pelrazo.lie.detector.fingerprint;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioPlaybackConfiguration;
import android.media.SoundPool;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.startapp.android.publish.StartAppAd;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LieDetectorActivityTest {
	/**
	 * Vibrator patterns alternate off and on times, starting with off: no delay, then seven 100 ms
	 * pulses with 500 ms pauses between them, 3700 ms in all.
	 */
	private static final long[] SCANNING_PATTERN = { 0, 100, 500, 100, 500, 100, 500, 100, 500, 100, 500, 100, 500, 100 };
	/**
	 * Four 50 ms pulses with 250 ms pauses between them, 950 ms in all.
	 */
	private static final long[] END_PATTERN = { 0, 50, 250, 50, 250, 50, 250, 50 };

	private ActivityController<LieDetectorActivity> controller;
	private LieDetectorActivity activity;
	private TextView message;
	private ImageView fingerpad;

	@Before
	public void launch() {
		// StartAppAd.calls is static and outlives each test, so it is emptied before every launch.
		StartAppAd.calls.clear();
		controller = Robolectric.buildActivity(LieDetectorActivity.class).setup();
		activity = controller.get();
		message = activity.findViewById(R.id.message_textview);
		fingerpad = activity.findViewById(R.id.fingerpad_image);
	}

	@Test
	public void launchShowsTheScreenAndAsksForTheAds() {
		assertEquals(R.drawable.fingerpad, shadowOf(fingerpad.getDrawable()).getCreatedFromResId());
		// The message stays empty until a scan starts.
		assertEquals("", message.getText().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.games_button).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.share_button).getVisibility());
		AdRequest banner = ((AdView) activity.findViewById(R.id.adMobView)).getLoadedRequest();
		// The banner request lists three test devices, and the emulator is one of them.
		assertEquals(3, banner.getTestDevices().size());
		assertTrue(banner.getTestDevices().contains(AdRequest.DEVICE_ID_EMULATOR));
		// The order matters: the SDK is initialized before the slider and the splash are shown.
		assertEquals(Arrays.asList("init", "showSlider", "showSplash"), StartAppAd.calls);
	}

	@Test
	public void holdingTheFingerpadScansToAVerdict() {
		ShadowSoundPool sounds = shadowOf(soundPool());
		// Marks the scanning sound as loaded, so its later play is one the shadow can report.
		sounds.notifyResourceLoaded(R.raw.sound_scanning, true);
		touch(MotionEvent.ACTION_DOWN);
		// The scanning state is checked only after one main-looper task has run following the
		// touch.
		shadowOf(getMainLooper()).runOneTask();
		assertMessage(R.string.scanning_string, R.drawable.scanning);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.line_image).getVisibility());
		assertArrayEquals(SCANNING_PATTERN, shadowOf(vibrator()).getPattern());

		String analyzing = activity.getString(R.string.analyzing_string);
		// Tasks run one at a time until the analyzing message appears, and the 500-task bound
		// stops the loop if it never does.
		for (int i = 0; i < 500 && !analyzing.equals(message.getText().toString()); i++) {
			shadowOf(getMainLooper()).runOneTask();
		}
		assertTrue(sounds.wasResourcePlayed(R.raw.sound_scanning));
		assertMessage(R.string.analyzing_string, R.drawable.analyzing);
		assertTrue(fingerpad.getDrawable() instanceof AnimationDrawable);
		assertArrayEquals(END_PATTERN, shadowOf(vibrator()).getPattern());

		// Idling runs the remaining tasks through to the verdict, which can come out either way,
		// so the test reads which one it got and checks the matching icon, colour and sound.
		shadowOf(getMainLooper()).idle();
		boolean truth = activity.getString(R.string.truth_string).equals(message.getText().toString());
		assertMessage(truth ? R.string.truth_string : R.string.lie_string, truth ? R.drawable.truth : R.drawable.lie);
		// Both background colours have alpha 0x80, so they are half transparent: green for truth
		// and red for lie.
		assertEquals(truth ? 0x8000FF3C : 0x80FF2B2B, ((ColorDrawable) message.getBackground()).getColor());
		assertTrue(sounds.wasResourcePlayed(truth ? R.raw.sound_granted : R.raw.sound_denied));
	}

	@Test
	public void liftingBeforeTheSweepEndsAborts() {
		touch(MotionEvent.ACTION_DOWN);
		shadowOf(getMainLooper()).runOneTask();
		// As the display would: the first drawn frame hands the sweep the window's handler.
		activity.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
		shadowOf(getMainLooper()).runOneTask();
		// The finger lifts after the sweep has begun but before it ends.
		touch(MotionEvent.ACTION_UP);
		shadowOf(getMainLooper()).idle();
		// The sweep line is hidden again when the scan is aborted.
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.line_image).getVisibility());
		assertMessage(R.string.scanning_aborted_string, R.drawable.aborted);
	}

	@Test
	public void volumeKeysSteerTheVerdict() {
		// A true return means the activity consumed the key; volume up makes the next scan give
		// the truth.
		assertTrue(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		scan();
		assertMessage(R.string.truth_string, R.drawable.truth);
		assertTrue(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		scan();
		assertMessage(R.string.lie_string, R.drawable.lie);
		// Keys other than the volume keys are not consumed.
		assertFalse(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
	}

	@Test
	public void gamesButtonSearchesThePublisher() {
		activity.findViewById(R.id.games_button).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://search?q=pub:pelrazo", intent.getDataString());
	}

	@Test
	public void shareButtonSharesTheStoreLink() {
		activity.findViewById(R.id.share_button).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals("Lie Detector: market://details?id=com.pelrazo.lie.detector.fingerprint",
				send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void interstitialShowsAtTheEndOfTheFourthScan() {
		// Three full scans bring no interstitial; the fourth shows one and loads the next.
		for (int i = 0; i < 3; i++) {
			scan();
		}
		assertFalse(StartAppAd.calls.contains("showAd"));
		scan();
		assertTrue(StartAppAd.calls.containsAll(Arrays.asList("showAd", "loadAd")));
	}

	@Test
	public void pauseStopsTheVibrationAndBackFinishesAndReleasesTheSounds() {
		SoundPool sounds = soundPool();
		touch(MotionEvent.ACTION_DOWN);
		assertTrue(shadowOf(vibrator()).isVibrating());
		// Pausing during a scan stops the vibration.
		controller.pause();
		assertFalse(shadowOf(vibrator()).isVibrating());
		controller.resume();
		// Back is sent as a down and then an up, as a real key press would be.
		key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
		assertTrue(StartAppAd.calls.contains("onBackPressed"));
		assertTrue(activity.isFinishing());
		controller.pause().stop().destroy();
		// After destroy, the sound pool's internal state field reads as released.
		assertEquals(AudioPlaybackConfiguration.PLAYER_STATE_RELEASED,
				(int) ReflectionHelpers.getField(sounds, "mState"));
	}

	private void scan() {
		touch(MotionEvent.ACTION_DOWN);
		// Idling lets the scan reach its verdict before the finger lifts, so the lift does not
		// abort it.
		shadowOf(getMainLooper()).idle();
		touch(MotionEvent.ACTION_UP);
	}

	private void touch(int action) {
		// The event's down time, event time, coordinates and meta state are all zero; only the
		// action matters to the fingerpad.
		fingerpad.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
	}

	private boolean key(int action, int keyCode) {
		return activity.dispatchKeyEvent(new KeyEvent(action, keyCode));
	}

	private void assertMessage(int stringId, int iconId) {
		assertEquals(activity.getString(stringId), message.getText().toString());
		// Index 1 of the compound drawables is the top one, the icon shown above the text.
		Drawable icon = message.getCompoundDrawables()[1];
		assertEquals(iconId, shadowOf(icon).getCreatedFromResId());
	}

	private Vibrator vibrator() {
		return activity.getSystemService(Vibrator.class);
	}

	private SoundPool soundPool() {
		// soundPool is private, so it is read by reflection.
		return ReflectionHelpers.getField(activity, "soundPool");
	}
}
