/*
 * Shows the help screen with two buttons, one returning to BBQHome and one sending a feedback
 * message prefilled with the device model and Android release. onCreate sizes the scroll area and
 * buttons from the screen, enlarges text on large screens, hides both buttons and passes them to
 * Utils.applyRotation with different fifth arguments. onStart and onStop bracket a Flurry
 * analytics session. The back key follows the same confirm-dialog path as the theme screen:
 * confirming clears shared quiz counters and routes through onKeyDown with the escape code to go
 * home.
 */
package com.melviria.bbq;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.MailTo;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.melviria.bbq.usa.google.R;
import com.melviria.bbq.utils.SoundEngine;
import com.melviria.bbq.utils.Utils;

public class BBQHelp extends Activity {
	boolean res = false;
	private AudioManager audio;
	AlertDialog alertBack;
	Utils utils;
	SoundEngine soundEngine;
	/**
	 * Set to true just before the screen is left through a button or the escape branch, and back
	 * to false as the last step of onCreate.
	 */
	protected boolean mCancelled2;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		Utils.onActivityCreateSetTheme(this);
		this.utils = new Utils();

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		/** Set CONTENT View */
		setContentView(R.layout.bbqhelp);

		Utils utils = new Utils();

		/** DEFINE SOUND START */
		soundEngine = Utils.soundEngine;
		audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();

		int width = display.getWidth(); // deprecated
		int height = display.getHeight(); // deprecated

		ScrollView scroll1 = (ScrollView) findViewById(R.id.scroll1);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				width, (height * 11) / 12);
		scroll1.setLayoutParams(layoutParams);

		// BIG SCREEN / KINDLE START
		if (width > 720 || Utils.isKindleFire == true) {
			TextView tv1 = (TextView) findViewById(R.id.txtClassicPreview1);
			TextView tv6 = (TextView) findViewById(R.id.txtClassicPreview6);
			TextView tv7 = (TextView) findViewById(R.id.txtClassicPreview7);
			TextView tv8 = (TextView) findViewById(R.id.txtClassicPreview8);
			TextView tv9 = (TextView) findViewById(R.id.txtClassicPreview9);
			TextView tv10 = (TextView) findViewById(R.id.txtClassicPreview10);
			tv1.setTextSize(23);
			tv6.setTextSize(23);
			tv7.setTextSize(23);
			tv8.setTextSize(23);
			tv9.setTextSize(23);
			tv10.setTextSize(23);
		}

		// BIG SCREEN / KINDLE END

		Button backbtn = (Button) findViewById(R.id.backbtn);
		// Back and feedback buttons split the width one third to two thirds; on a 720-pixel-wide
		// screen that is 240 and 480 pixels, each a thirteenth of the height tall.
		backbtn.setWidth(width / 3);
		backbtn.setHeight(height / 13);

		//BIG SCREEN
		if (width > 720 || Utils.isKindleFire == true) {
			backbtn.setTextSize(23);
		}

		// set Click Listener for backBtn -> results in going to BBQHome
		backbtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mCancelled2 = true;

				if (Utils.soundOnOff == 0) {
					try {
						soundEngine.playSound_bounce();
					} catch (Exception e) {
					}
				}

				Intent intent = new Intent(BBQHelp.this, BBQHome.class);
				startActivity(intent);
				finish();

			}
		});

		Button feedbackbtn = (Button) findViewById(R.id.feedbackbtn);
		feedbackbtn.setWidth((width * 2) / 3);
		feedbackbtn.setHeight(height / 13);
		//BIG SCREEN
		if (width > 720 || Utils.isKindleFire == true) {
			feedbackbtn.setTextSize(23);
		}

		// set Click Listener for feedbackbtn -> opens a feedback e-mail
		feedbackbtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mCancelled2 = true;

				if (Utils.soundOnOff == 0) {
					try {
						soundEngine.playSound_bounce();
					} catch (Exception e) {
					}
				}

				// The mailto string is parsed only to pull out its recipient and subject, which go
				// into an ACTION_SEND intent as extras.
				MailTo mt = MailTo
						.parse("mailto:support@example.com?subject=Big%20Brain%20Quiz");
				Intent i = new Intent(android.content.Intent.ACTION_SEND);
				// With ACTION_SEND and text/plain, any app that accepts plain-text shares can
				// handle the intent, not only mail clients.
				i.setType("text/plain");

				i.putExtra(android.content.Intent.EXTRA_EMAIL,
						new String[] { mt.getTo() });
				i.putExtra(android.content.Intent.EXTRA_SUBJECT,
						mt.getSubject());
				// Body opens with blank lines, then the device model and Android release joined by
				// a bar, e.g. Device: model| Android release.
				i.putExtra(
						android.content.Intent.EXTRA_TEXT,
						"\n \nDevice: " + Build.MODEL + "| Android "
								+ Build.VERSION.RELEASE + "\n");

				BBQHelp.this.startActivity(i);

			}
		});

		// Both buttons start invisible but keep their layout space; the feedback button's rotation
		// is passed 0 as its fifth argument and the back button's 200.
		backbtn.setVisibility(View.INVISIBLE);
		feedbackbtn.setVisibility(View.INVISIBLE);

		ViewGroup layout_backbtn = (ViewGroup) findViewById(R.id.layout_backbtn);
		ViewGroup layout_feedbackbtn = (ViewGroup) findViewById(R.id.layout_feedbackbtn);

		utils.applyRotation(1, 360, 90, layout_feedbackbtn, 0, feedbackbtn);
		utils.applyRotation(1, 360, 90, layout_backbtn, 200, backbtn);

		if (Utils.soundOnOff == 0) {
			try {
				// Help screen plays hit sound index 1 on entry.
				soundEngine.playSound_hit(1);
			} catch (Exception e) {
			}
		}

		mCancelled2 = false;
	}

	@Override
	protected void onDestroy() {
		// Unbinds drawables under the bbqhelp root view before requesting collection and running
		// the superclass teardown.
		Utils.unbindDrawables(findViewById(R.id.bbqhelp));
		System.gc();
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();

		// start analytics session
		try {
			// Analytics failures are swallowed so they cannot stop the screen from starting;
			// onStop ends the session that starts here.
			FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		} catch (Exception e) {
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		// end analytics session
		try {
			FlurryAgent.onEndSession(this);
		} catch (Exception e) {
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;

		// Back keeps the event and opens the confirm dialog; the escape code, sent by the dialog's
		// confirm button, leaves for BBQHome; volume keys are consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back was pressed
			eventTmp = event;
			yesNoDialogBack();
		} else if (keyCode == KeyEvent.KEYCODE_ESCAPE) {
			// also sent by the dialog's confirm button: go home
			mCancelled2 = true;

			Intent intent = new Intent(this, BBQHome.class);
			startActivity(intent);
			finish();

		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
			ret = true;
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
			ret = true;
		}
		return ret; // if false call super.onKeyDown (default behavior)
	}

	/*
	 * YES-NO DIALOG ON BACK PRESS - anonymous inner classes
	 */

	KeyEvent eventTmp;

	private void yesNoDialogBack() {
		// CUSTOM DIALOG START
		LayoutInflater factory = LayoutInflater.from(this);
		// Unlike BBQColors, the help dialog always inflates the phone layout, whatever the screen
		// size.
		final View textEntryView = factory.inflate(R.layout.dialog, null);
		Button but = (Button) textEntryView.findViewById(R.id.Button02345);
		Button but2 = (Button) textEntryView.findViewById(R.id.Button023456);
		// Non-cancelable, so only the two buttons below can close the dialog.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				BBQHelp.this);
		// set dialog message
		alertDialogBuilder.setView(textEntryView).setCancelable(false);

		// create alert dialog
		alertBack = alertDialogBuilder.create();
		// show it
		alertBack.show();

		// set OnClick Listeners for the buttons
		but.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				if (Utils.soundOnOff == 0) {
					try {
						soundEngine.playSound_bounce();
					} catch (Exception e) {
					}
				}

				try {
					alertBack.dismiss();
				} catch (Exception e) {
				}
				// BUTTON_MODE matches no branch, so the dialog just closes and the help screen stays.
				onKeyDown(KeyEvent.KEYCODE_BUTTON_MODE, null);
			}
		});
		but2.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				if (Utils.soundOnOff == 0) {
					try {
						soundEngine.playSound_bounce();
					} catch (Exception e) {
					}
				}

				try {
					alertBack.dismiss();
				} catch (Exception e) {
				}

				/** set GLOBAL VARS to ZERO START */
				Utils.countAnswers = 0;
				Utils.countQuestion = 0;
				Utils.countQuestionXML = 0;
				// countRound restarts at 1, while the other counters and Utils.id go back to 0.
				Utils.countRound = 1;
				Utils.scoreTxt = 0;
				Utils.scoreTxtRound = 0;
				Utils.id = 0;
				/** set GLOBAL VARS to ZERO END */

				onKeyDown(KeyEvent.KEYCODE_ESCAPE, null);
			}
		});
		// CUSTOM DIALOG END
	}
}
