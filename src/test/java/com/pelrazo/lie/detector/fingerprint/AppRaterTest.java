/*
 * Drives LieDetectorActivity through repeated Robolectric launches to check when the rating dialog
 * appears and how each of its buttons ends or keeps the prompting. Every launch goes through
 * launch(), which compares the count of shown dialogs before and after building the activity and
 * asserts that exactly one of a prompt or the StartApp splash happens. What carries over between
 * launches lives in the "apprater" shared preferences, which tests clear or rewrite to set up a
 * case. Dialogs, toasts and started intents are read back through Robolectric shadows.
 */
package com.pelrazo.lie.detector.fingerprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.startapp.android.publish.StartAppAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppRaterTest {
	private static final String PACKAGE = "com.pelrazo.lie.detector.fingerprint";

	private LieDetectorActivity activity;

	@Test
	public void thirdLaunchWithinADayPromptsInsteadOfTheSplash() {
		// The first two launches show the splash, and only the third prompts.
		assertFalse(launch());
		assertFalse(launch());
		assertTrue(launch());
		assertEquals("Lie Detector", shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());
	}

	@Test
	public void happyFaceOpensTheStoreAndStopsPrompting() {
		Dialog dialog = launchUntilPrompted();
		dialog.findViewById(R.id.button_happy).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://details?id=" + PACKAGE, intent.getDataString());
		// The toast shown after rating uses the rate_question string.
		assertEquals(activity.getString(R.string.rate_question), ShadowToast.getTextOfLatestToast());
		assertFalse(dialog.isShowing());
		// A later launch no longer prompts, so the choice must have been stored in the
		// preferences.
		assertFalse(launch());
	}

	@Test
	public void sadAndNeutralFacesAskForFeedbackAndStopPrompting() {
		for (int face : new int[] { R.id.button_sad, R.id.button_neutral }) {
			// Clearing the preferences first keeps the first face's stop-prompting choice from
			// blocking the second run.
			preferences().edit().clear().commit();
			Dialog dialog = launchUntilPrompted();
			dialog.findViewById(face).performClick();
			Intent intent = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			assertEquals("mailto", intent.getData().getScheme());
			// The mail subject carries both the app name and the package, so feedback can be told
			// apart.
			assertTrue(intent.getDataString().contains("subject=Lie Detector (" + PACKAGE + ")"));
			assertEquals(activity.getString(R.string.feedback_string), ShadowToast.getTextOfLatestToast());
			assertFalse(dialog.isShowing());
			assertFalse(launch());
		}
	}

	@Test
	public void laterOnlyClosesAndNeverStopsPrompting() {
		Dialog dialog = launchUntilPrompted();
		dialog.findViewById(R.id.button_later).performClick();
		assertFalse(dialog.isShowing());
		// Later only closes the dialog and starts no activity.
		assertNull(shadowOf(activity).getNextStartedActivity());
		// Prompting resumes after Later, within at most three more launches.
		dialog = launchUntilPrompted();
		dialog.findViewById(R.id.button_never).performClick();
		assertFalse(dialog.isShowing());
		assertFalse(launch());
	}

	@Test
	public void noPromptMoreThanADayAfterTheFirstLaunch() {
		launch();
		launch();
		long firstLaunch = preferences().getLong("date_firstlaunch", 0);
		// This moves the first launch back 2 * 24 * 60 * 60 * 1000 = 172,800,000 ms, which is two
		// days, so the third launch falls outside the one-day window.
		preferences().edit().putLong("date_firstlaunch", firstLaunch - 2 * 24 * 60 * 60 * 1000L).commit();
		assertFalse(launch());
	}

	/** Launches the app once; true when it prompted, which it must do instead of the splash. */
	private boolean launch() {
		// The calls list is static, so it is cleared to make the splash check see only this
		// launch.
		StartAppAd.calls.clear();
		int dialogs = ShadowDialog.getShownDialogs().size();
		// setup() takes the activity through its start-up lifecycle, so any prompt shows up in the
		// shown-dialog count before it returns.
		activity = Robolectric.buildActivity(LieDetectorActivity.class).setup().get();
		boolean prompted = ShadowDialog.getShownDialogs().size() > dialogs;
		assertEquals(prompted, !StartAppAd.calls.contains("showSplash"));
		return prompted;
	}

	private Dialog launchUntilPrompted() {
		// The loop stops at the first launch that prompts and is bounded at three launches, the
		// count a prompt needs.
		for (int i = 0; i < 3 && !launch(); i++) {
		}
		return ShadowDialog.getLatestDialog();
	}

	private SharedPreferences preferences() {
		// The "apprater" preferences hold the state that persists across launches, including
		// date_firstlaunch.
		return RuntimeEnvironment.getApplication().getSharedPreferences("apprater", Context.MODE_PRIVATE);
	}
}
