/*
 * Runs a simulated fingerprint lie detector: holding a finger on the pad starts a scan, which ends
 * by flashing a message and then showing a truth or lie verdict with sound and vibration.
 * Touch-down posts mLongPressedRunnable, which starts a repeating line animation through moveView.
 * That animation's listener plays the scanning sound on each pass and, at its end, starts a text
 * animation whose own end shows the verdict. The verdict comes from isTruth, drawn at random on
 * resume and after each scan, or set with the volume keys. The shared flags isActionUp and
 * isAnimationFinished let a finger lifted mid-scan turn the verdict into an aborted message.
 */
package com.pelrazo.lie.detector.fingerprint;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.media.SoundPool.OnLoadCompleteListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

import java.util.Random;

public class LieDetectorActivity extends Activity {

	static final boolean IS_GOOGLE = true;
	Bitmap bmp;
	private TranslateAnimation anim;
	private AlphaAnimation textAnim;
	float eventX, eventY;
	/**
	 * Verdict for the next completed scan; randomAnswer and the volume keys overwrite it.
	 */
	private boolean isTruth = false;
	/**
	 * False from the start of the line animation until its end, so only a release within that span
	 * counts as an abort.
	 */
	private boolean isAnimationFinished = true;
	/**
	 * Set when the finger lifts mid-scan, read by both end handlers, and cleared on the next
	 * touch-down or after the verdict step.
	 */
	private boolean isActionUp = false;
	private TextView messageView;
	private ImageView fingerpadView;
	private ImageView lineView;
	private ImageButton gamesButton;
	private ImageButton shareButton;
	private Handler handler;
	private AnimationDrawable fingerpadAnimation;
	private int soundTruth, soundLie, soundScanning;
	private SoundPool soundPool;
	private boolean loaded;
	/**
	 * Stream id of the latest scanning playback, kept so a release can stop it.
	 */
	private int soundScanningId;
	private Vibrator vibrator;
	/**
	 * Counts finished scans to space out the interstitial ad.
	 */
	private int adCount = 0;
	private StartAppAd startAppAd = new StartAppAd(this);

	/**
	 * Posted on touch-down and removed on release, so a release before the handler runs means the
	 * scan never starts.
	 */
	Runnable mLongPressedRunnable = new Runnable() {
		public void run() {
			moveView(lineView);
		}
	};

	Runnable soundLieRunnable = new Runnable() {

		@Override
		public void run() {
			if (soundPool != null) {
				if (loaded) {
					soundPool.play(soundLie, 1f, 1f, 1, 1, 1f);
				}
			}
		}
	};

	/**
	 * Loop value 0 plays the sample once; moveView posts this at the start and on each repeat of
	 * the line animation.
	 */
	Runnable soundScanningRunnable = new Runnable() {

		@Override
		public void run() {
			if (soundPool != null) {
				if (loaded) {
					soundScanningId = soundPool.play(soundScanning, 1f, 1f, 1, 0, 1f);
				}
			}
		}
	};

	/**
	 * Loop value 1 plays the verdict sample twice, the same as the lie runnable.
	 */
	Runnable soundTruthRunnable = new Runnable() {

		@Override
		public void run() {
			if (soundPool != null) {
				if (loaded) {
					soundPool.play(soundTruth, 1f, 1f, 1, 1, 1f);
				}
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Start App initialization
		StartAppSDK.init(this, "YOUR_STARTAPP_DEVELOPER_ID", "YOUR_STARTAPP_APP_ID", false);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_liedetector);
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		gamesButton = (ImageButton) findViewById(R.id.games_button);
		shareButton = (ImageButton) findViewById(R.id.share_button);
		// Searches the store for every app by the publisher segment that getPubName extracts.
		gamesButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:"
						+ getPubName(LieDetectorActivity.this))));
			}
		});

		shareButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				int stringId = getApplicationInfo().labelRes;
				String appName = getString(stringId);
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				sendIntent.putExtra(Intent.EXTRA_TEXT, appName + ": " + "market://details?id=" + getPackageName());
				startActivity(Intent.createChooser(sendIntent, ""));
			}
		});

		// Create sound pool for playing sound when lie or truth
		soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
		// loaded turns true once any sample reports completion; until then the play runnables skip
		// playback.
		soundPool.setOnLoadCompleteListener(new OnLoadCompleteListener() {

			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
				loaded = true;
			}

		});
		soundLie = soundPool.load(this, R.raw.sound_denied, 1);
		soundScanning = soundPool.load(this, R.raw.sound_scanning, 1);
		soundTruth = soundPool.load(this, R.raw.sound_granted, 1);

		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		handler = new Handler();
		lineView = (ImageView) findViewById(R.id.line_image);
		lineView.setVisibility(View.INVISIBLE);

		messageView = (TextView) findViewById(R.id.message_textview);

		messageView.setTextColor(Color.LTGRAY);

		fingerpadView = (ImageView) findViewById(R.id.fingerpad_image);

		fingerpadView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Handle touch events here...
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					fingerpadView.setImageResource(R.drawable.fingerpad);
					// Start a runnable that will be executed as soon as
					// finger touched
					handler.post(mLongPressedRunnable);
					// Stops the previous result animation and vibration so they don't overlap the
					// scanning pattern.
					if (fingerpadAnimation != null) {
						fingerpadAnimation.stop();
					}
					if (vibrator != null) {
						vibrator.cancel();
					}
					vibrate(false);
					messageView.setBackgroundColor(0x80545454);
					messageView.setText(getResources().getString(R.string.scanning_string));
					messageView.setTextColor(Color.LTGRAY);
					messageView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.scanning, 0, 0);
					// Clears any earlier abort so this scan can end with a verdict.
					isActionUp = false;
					break;

				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					lineView.setVisibility(View.INVISIBLE);
					if (soundPool != null) {
						soundPool.stop(soundScanningId);
					}
					handler.removeCallbacks(mLongPressedRunnable);
					handler.removeCallbacks(soundScanningRunnable);
					if (anim != null) {
						anim.cancel();
						anim.reset();
					}

					// A release after the line animation has ended leaves isActionUp false, so the
					// text flash and the verdict go on as usual.
					if (!isAnimationFinished) {
						isActionUp = true;
					}
					break;
				}

				// Returning true keeps this view receiving the later events of the gesture,
				// including the release.
				return true;
			}
		});
		AdView mAdView = (AdView) findViewById(R.id.adMobView);
		// The emulator and the listed devices receive test ads instead of live ones.
		AdRequest.Builder builder = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
				.addTestDevice("D905B4E614F35E01AC5B3033DA5BA269").addTestDevice("600A8EF6C98B4C13B8FB8545D03542B2");
		AdRequest adRequest = builder.build();

		mAdView.loadAd(adRequest);
		StartAppAd.showSlider(this);
		// The splash shows only when the rating dialog did not, so the two never appear together
		// at startup.
		if (!AppRater.getAppRater().app_launched(this)) {
			// Showing splash at startup
			StartAppAd.showSplash(this, savedInstanceState);
		}

	}

	/**
	 * Each pattern alternates off and on times in ms from a zero start delay, and -1 plays it
	 * once. The end pattern gives four 50 ms buzzes 250 ms apart; the scanning pattern gives seven
	 * 100 ms buzzes 500 ms apart, 3.7 s in all, close to the 3.5 s scan.
	 */
	public void vibrate(boolean isFinished) {
		if (vibrator != null) {
			if (isFinished) {
				// Vibrate at the end of scanning
				long[] pattern = { 0l, 50l, 250l, 50l, 250, 50l, 250, 50l };
				vibrator.vibrate(pattern, -1);
			} else {
				// Vibrate while scanning
				long[] pattern = { 0l, 100l, 500l, 100l, 500l, 100l, 500l, 100l, 500, 100l, 500, 100l, 500, 100l };
				vibrator.vibrate(pattern, -1);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		startAppAd.onResume();
		// Every return to the screen draws a new random verdict, which replaces any choice made
		// with the volume keys.
		randomAnswer();
	}

	@Override
	public void onPause() {
		super.onPause();
		startAppAd.onPause();
		if (vibrator != null) {
			vibrator.cancel();
		}
	}

	@Override
	public void onBackPressed() {
		startAppAd.onBackPressed();
		super.onBackPressed();
	}

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// soundPool is set to null after release so that runnables still queued on the handler
		// skip playback.
		soundPool.release();
		soundPool = null;
	}

	@Override
	public boolean  onKeyDown(int keyCode, KeyEvent event) {
        		  switch (keyCode)
        		  {
        		    case KeyEvent.KEYCODE_VOLUME_UP:
        		    	isTruth = true;
        		    	return true;
        		    case KeyEvent.KEYCODE_VOLUME_DOWN:
        		    	isTruth = false;
        		    	return true;            		  
        		  }
        		  return super.onKeyDown(keyCode, event);
	}

	private void randomAnswer() {
		Random r = new Random();
		// nextInt(2) yields 0 or 1, so each verdict has an even chance.
		int number = r.nextInt(2);
		if (number == 0) {
			isTruth = false;
		} else {
			isTruth = true;
		}
	}

	private void moveView(View view) {
		lineView.setVisibility(View.VISIBLE);
		// Moves the line only vertically, from -6.7 to +6.7 times its own height.
		anim = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.RELATIVE_TO_SELF, -6.7f,
				Animation.RELATIVE_TO_SELF, 6.7f);

		anim.setDuration(500);
		anim.setFillAfter(false); // do not keep the end position after the animation
		// Six reverse repeats make seven 500 ms passes, 3.5 s in all, and fire onAnimationRepeat
		// six times, giving seven scanning plays counting the start.
		anim.setRepeatCount(6);
		anim.setRepeatMode(Animation.REVERSE);

		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				isAnimationFinished = true;
				handler.removeCallbacks(soundScanningRunnable);
				lineView.setVisibility(View.INVISIBLE);
				// Scanning completed
				fingerpadView.setImageResource(R.drawable.fingerpad_animation);
				fingerpadAnimation = (AnimationDrawable) fingerpadView.getDrawable();
				fingerpadAnimation.setOneShot(true);
				fingerpadAnimation.start();
				vibrate(true);
				if (isActionUp) {
					messageView.setText(getResources().getString(R.string.scanning_aborted_string));
					messageView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.aborted, 0, 0);
				} else {
					messageView.setText(getResources().getString(R.string.analyzing_string));
					messageView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.analyzing, 0, 0);
				}
				messageView.setTextColor(Color.LTGRAY);
				messageView.setBackgroundColor(0x80F70000);

				// Reuses the same text animation, reset and shortened to five 170 ms passes (850
				// ms) before the verdict appears; it keeps the reverse mode set in moveView.
				textAnim.cancel();
				textAnim.reset();
				textAnim.setDuration(170);
				textAnim.setRepeatCount(4);

				textAnim.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationEnd(Animation animation) {
						handler.removeCallbacks(soundLieRunnable);
						handler.removeCallbacks(soundTruthRunnable);
						if (!isActionUp) {
							// The check runs before the increment below. With no aborted scans the
							// counter reads 0, 1 and 2 on the first three verdicts and 3 on the
							// fourth. At 3 it shows the ad, loads the next one and resets to 0,
							// and the increment then leaves 1.
							if (adCount == 3) {
								startAppAd.showAd();
								startAppAd.loadAd();
								adCount = 0;
							}
							if (isTruth) {
								handler.post(soundTruthRunnable);
								messageView.setText(getResources().getString(R.string.truth_string));
								messageView.setTextColor(Color.LTGRAY);
								messageView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.truth, 0, 0);
								messageView.setBackgroundColor(0x8000FF3C);
							} else {
								handler.post(soundLieRunnable);
								messageView.setText(getResources().getString(R.string.lie_string));
								messageView.setTextColor(Color.LTGRAY);
								messageView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.lie, 0, 0);
								messageView.setBackgroundColor(0x80FF2B2B);
							}
						}
						// A new random verdict is drawn after every scan, aborted or not.
						randomAnswer();
						isActionUp = false;
						adCount++;
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationStart(Animation animation) {
					}
				});
				messageView.startAnimation(textAnim);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				handler.post(soundScanningRunnable);
			}

			@Override
			public void onAnimationStart(Animation animation) {
				handler.post(soundScanningRunnable);
				isAnimationFinished = false;
			}
		});

		view.startAnimation(anim);

		// Created right after the line animation is started and before its callbacks run, so
		// textAnim is already set when the end handler reuses it.
		textAnim = new AlphaAnimation(0.0f, 1.0f);
		textAnim.setDuration(500);
		textAnim.setRepeatMode(Animation.REVERSE);
		// Matches the line animation's 3.5 s. With seven passes the last one runs forward and ends
		// fully opaque, and fillAfter keeps it that way.
		textAnim.setRepeatCount(6);
		textAnim.setFillAfter(true);

		messageView.startAnimation(textAnim);

	}

	public static String getPubName(Context context) {
		String packageName = context.getPackageName();
		// Takes the segment after the first "com.", so "com.pelrazo.lie.detector.fingerprint" gives
		// "pelrazo". Without "com." the search returns -1 and substring(3) is used; with no later
		// dot, substring(0, -1) throws.
		packageName = packageName.substring(packageName.indexOf("com.") + 4);
		return packageName.substring(0, packageName.indexOf("."));
	}
}
