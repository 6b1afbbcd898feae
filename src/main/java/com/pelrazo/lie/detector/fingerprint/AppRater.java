/*
 * Decides on each launch whether to show a rating dialog, keeping its state in the private
 * preferences file "apprater": a launch counter, the first-launch time and a "dontshowagain" flag.
 * app_launched updates the counter and time, calls showRateDialog when both thresholds hold, and
 * then commits. The dialog's buttons later write the flag through the same editor and commit
 * again. Two buttons send feedback through sendEmail, and one opens the store page.
 */
package com.pelrazo.lie.detector.fingerprint;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

public class AppRater {
	private final static int DAYS_UNTIL_PROMPT = 1;
	private final static int LAUNCHES_UNTIL_PROMPT = 3;

	public static AppRater theAppRater = null;

	/**
	 * Creates the shared instance on the first call; it holds no state, since all of that lives in
	 * the preferences.
	 */
	public static AppRater getAppRater() {
		if (theAppRater == null) {
			theAppRater = new AppRater();
		}
		return theAppRater;
	}

	/**
	 * Returns true only when the dialog was shown on this call, so the caller can skip its own
	 * splash.
	 */
	public boolean app_launched(Context mContext) {
		boolean showed = false;

		SharedPreferences prefs = mContext.getSharedPreferences("apprater", Context.MODE_PRIVATE);
		// After the user opts out nothing more is written, so the counter stops growing.
		if (prefs.getBoolean("dontshowagain", false)) {

			return showed;
		}

		SharedPreferences.Editor editor = prefs.edit();

		// Increment launch counter
		long launch_count = prefs.getLong("launch_count", 0) + 1;
		editor.putLong("launch_count", launch_count);

		// Get date of first launch
		Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
		// A stored 0 means no first launch has been recorded yet, so this launch becomes the
		// reference time.
		if (date_firstLaunch == 0) {
			date_firstLaunch = System.currentTimeMillis();
			editor.putLong("date_firstlaunch", date_firstLaunch);
		}

		// Prompt only within the first n days after the first launch
		if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
			// The window is 86,400,000 ms. With a first launch at time T, a third launch at T plus
			// two hours shows the dialog, while a third launch after T plus one day does not, and
			// neither does any later launch.
			if (System.currentTimeMillis() <= date_firstLaunch + (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
				showRateDialog(mContext, editor);
				showed = true;
			}
		}

		// Persists the counter and first-launch time while the dialog is still open; the buttons
		// commit their own writes afterwards.
		editor.commit();
		return showed;
	}

	/**
	 * The editor may be null, so each handler checks it before writing the flag.
	 */
	public void showRateDialog(final Context mContext, final SharedPreferences.Editor editor) {
		final String packageName = mContext.getPackageName();
		final Dialog dialog = new Dialog(mContext);
		dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
		dialog.setContentView(R.layout.rate_layout);
		dialog.setTitle(mContext.getString(mContext.getApplicationInfo().labelRes));

		dialog.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, mContext.getApplicationInfo().icon);

		final ImageButton buttonSad = (ImageButton) dialog.findViewById(R.id.button_sad);
		// The sad and neutral buttons act the same way: they send a feedback email, opt out of
		// future prompts, close the dialog and show the feedback toast.
		buttonSad.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sendEmail(mContext);
				if (editor != null) {
					editor.putBoolean("dontshowagain", true);
					editor.commit();
				}

				dialog.dismiss();
				Toast.makeText(mContext, mContext.getResources().getString(R.string.feedback_string),
						Toast.LENGTH_LONG).show();
			}
		});

		final ImageButton buttonNeutral = (ImageButton) dialog.findViewById(R.id.button_neutral);
		buttonNeutral.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sendEmail(mContext);
				if (editor != null) {
					editor.putBoolean("dontshowagain", true);
					editor.commit();
				}

				dialog.dismiss();
				Toast.makeText(mContext, mContext.getResources().getString(R.string.feedback_string),
						Toast.LENGTH_LONG).show();

			}
		});

		final ImageButton buttonHappy = (ImageButton) dialog.findViewById(R.id.button_happy);
		buttonHappy.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mContext.startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("market://details?id=" + packageName)));
				if (editor != null) {
					editor.putBoolean("dontshowagain", true);
					editor.commit();
				}

				dialog.dismiss();
				Toast.makeText(mContext, mContext.getResources().getString(R.string.rate_question),
						Toast.LENGTH_LONG).show();
			}
		});

		Button buttonLater = (Button) dialog.findViewById(R.id.button_later);
		// Only closes the dialog, so the prompt returns on the next launch that still meets both
		// conditions.
		buttonLater.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		Button buttonNever = (Button) dialog.findViewById(R.id.button_never);
		buttonNever.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (editor != null) {
					editor.putBoolean("dontshowagain", true);
					editor.commit();
				}
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * Opens a mailto link with the app name and package as subject, e.g. "Name
	 * (com.pelrazo.lie.detector.fingerprint)".
	 */
	public static void sendEmail(Context context) {
		// The subject is joined into the mailto URI as plain text, and the body is left empty.
		Intent Email = new Intent(Intent.ACTION_VIEW);
		String subject = context.getResources().getString(R.string.app_name) + " (" + context.getPackageName() + ")";
		Uri uri = Uri.parse("mailto:feedback@mail.example?subject=" + subject + "&body=" + "");
		Email.setData(uri);
		context.startActivity(Email);
	}
}
