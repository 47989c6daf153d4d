/*
 * Lets the player pick one of nine visual themes from preview images, and offers the back key and
 * an on-screen back button as ways back to BBQHome. onCreate sizes the scroll area and back button
 * from the screen, wires one click listener per preview, then plays an entry sound. Each preview
 * click records a theme index through changeColors and swaps the page background and back-button
 * drawables in place. A back key press opens a confirmation dialog whose confirm button resets
 * shared quiz counters in Utils and re-enters onKeyDown with the escape key code, which is the
 * branch that leaves for BBQHome.
 */
package com.melviria.bbq;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melviria.bbq.usa.google.R;
import com.melviria.bbq.utils.SoundEngine;
import com.melviria.bbq.utils.Utils;

public class BBQColors extends Activity {
	boolean res = false;
	private LinearLayout llPageBackground;
	private Button backbtn;
	private AudioManager audio;
	/**
	 * Screen size in pixels, captured once in onCreate; yesNoDialogBack reads width again to
	 * choose between the tablet and phone dialog layouts.
	 */
	int width, height;
	Utils utils;
	/**
	 * Dialog from the most recent back press; it is replaced on every press and dismissed by
	 * either of its two buttons.
	 */
	AlertDialog alertBack;
	/**
	 * Taken from Utils; every call to it here is gated on Utils.soundOnOff being 0 and wrapped in
	 * a try, so a sound failure does not interrupt the click or navigation that follows.
	 */
	SoundEngine soundEngine;
	/**
	 * Caption views over the nine previews; they share one rotate animation and are set to null in
	 * onDestroy.
	 */
	TextView classicPreview, valentinePreview, notebookPreview,
			ornamentPreview, patrickPreview, springPreview, christmasPreview,
			schoolPreview, summerPreview;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		Utils.onActivityCreateSetTheme(this);

		// Window features must be requested before setContentView, which is why the title bar and
		// full-screen flags are set first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// retrieve screen dimensions
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();

		width = display.getWidth(); // deprecated
		height = display.getHeight(); // deprecated

		/** Set CONTENT View */
		setContentView(R.layout.bbqcolors);

		Utils utils = new Utils();

		/** DEFINE SOUND START */
		soundEngine = Utils.soundEngine;
		audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		/** DEFINE SCROLLVIEW START */
		ScrollView scroll1 = (ScrollView) findViewById(R.id.scroll1);
		// The scroll area takes the full width and eleven twelfths of the height, leaving room for
		// the back button sized to a thirteenth; on a 1280-pixel-high screen that is 14080 / 12 =
		// 1173 pixels for the scroll and 1280 / 13 = 98 for the button, using integer division.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				width, (height * 11) / 12);
		scroll1.setLayoutParams(layoutParams);

		/** DEFINE LAYOUT & TXT APPEARANCE START */
		llPageBackground = (LinearLayout) findViewById(R.id.pageBackground);

		classicPreview = (TextView) findViewById(R.id.txtClassicPreview);
		valentinePreview = (TextView) findViewById(R.id.txtValentinePreview);
		notebookPreview = (TextView) findViewById(R.id.txtNotebookPreview);
		ornamentPreview = (TextView) findViewById(R.id.txtOrnamentPreview);
		patrickPreview = (TextView) findViewById(R.id.txtPatrickPreview);
		springPreview = (TextView) findViewById(R.id.txtSpringPreview);
		christmasPreview = (TextView) findViewById(R.id.txtChristmasPreview);
		schoolPreview = (TextView) findViewById(R.id.txtSchoolPreview);
		summerPreview = (TextView) findViewById(R.id.txtSummerPreview);

		// One animation instance drives all nine captions, so they rotate in step; fill-after
		// keeps each caption at the animation's end state instead of snapping back.
		RotateAnimation ranim = (RotateAnimation) AnimationUtils.loadAnimation(
				this, R.anim.myanim);
		ranim.setFillAfter(true);

		classicPreview.setAnimation(ranim);
		valentinePreview.setAnimation(ranim);
		notebookPreview.setAnimation(ranim);
		ornamentPreview.setAnimation(ranim);
		patrickPreview.setAnimation(ranim);
		springPreview.setAnimation(ranim);
		christmasPreview.setAnimation(ranim);
		schoolPreview.setAnimation(ranim);
		summerPreview.setAnimation(ranim);

		ImageView imgClassicPreview = (ImageView) findViewById(R.id.imgClassicPreview);
		// Every preview listener follows the same order: optional bounce sound, record the theme
		// index, detach the old drawables' callbacks, then set the new background and button
		// drawables. The indices 0 to 8 follow the order in which the previews are wired in this
		// method.
		imgClassicPreview.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				if (Utils.soundOnOff == 0) {
					try {
						soundEngine.playSound_bounce();
					} catch (Exception e) {
					}
				}

				changeColors(0);

				// Clearing the callback unlinks the outgoing drawable from its view before
				// setBackgroundResource replaces it, so the old drawable keeps no reference back
				// to the view.
				if (llPageBackground != null) {
					llPageBackground.getBackground().setCallback(null);
				}
				if (backbtn != null) {
					backbtn.getBackground().setCallback(null);
				}

				// Classic and School use their full background drawables; the other seven themes
				// use their small background variants.
				llPageBackground.setBackgroundResource(R.drawable.classic_background);
				backbtn.setBackgroundResource(R.drawable.classic_button);

			}
		});

		ImageView imgValentinePreview = (ImageView) findViewById(R.id.imgValentinePreview);
		imgValentinePreview.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				if (Utils.soundOnOff == 0) {
					try {
						soundEngine.playSound_bounce();
					} catch (Exception e) {
					}
				}

				changeColors(1);

				if (llPageBackground != null) {
					llPageBackground.getBackground().setCallback(null);
				}
				if (backbtn != null) {
					backbtn.getBackground().setCallback(null);
				}

				llPageBackground
						.setBackgroundResource(R.drawable.valentine_background_small);
				backbtn.setBackgroundResource(R.drawable.valentine_button);

			}
		});

		ImageView imgNotebookPreview = (ImageView) findViewById(R.id.imgNotebookPreview);
		imgNotebookPreview.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				if (Utils.soundOnOff == 0) {
					try {
						soundEngine.playSound_bounce();
					} catch (Exception e) {
					}
				}

				changeColors(2);

				if (llPageBackground != null) {
					llPageBackground.getBackground().setCallback(null);
				}
				if (backbtn != null) {
					backbtn.getBackground().setCallback(null);
				}

				llPageBackground
						.setBackgroundResource(R.drawable.notebook_background_small);
				backbtn.setBackgroundResource(R.drawable.notebook_button);

			}
		});

		ImageView imgOrnamentPreview = (ImageView) findViewById(R.id.imgOrnamentPreview);
		imgOrnamentPreview.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				if (Utils.soundOnOff == 0) {
					try {
						soundEngine.playSound_bounce();
					} catch (Exception e) {
					}
				}

				changeColors(3);

				if (llPageBackground != null) {
					llPageBackground.getBackground().setCallback(null);
				}
				if (backbtn != null) {
					backbtn.getBackground().setCallback(null);
				}

				llPageBackground
						.setBackgroundResource(R.drawable.ornament_background_small);
				backbtn.setBackgroundResource(R.drawable.ornament_button);

			}
		});

		ImageView imgPatrickPreview = (ImageView) findViewById(R.id.imgPatrickPreview);
		imgPatrickPreview.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				if (Utils.soundOnOff == 0) {
					try {
						soundEngine.playSound_bounce();
					} catch (Exception e) {
					}
				}

				changeColors(4);

				if (llPageBackground != null) {
					llPageBackground.getBackground().setCallback(null);
				}
				if (backbtn != null) {
					backbtn.getBackground().setCallback(null);
				}

				llPageBackground
						.setBackgroundResource(R.drawable.patrick_background_small);
				backbtn.setBackgroundResource(R.drawable.patrick_button);

			}
		});

		ImageView imgSpringPreview = (ImageView) findViewById(R.id.imgVSpringPreview);
		imgSpringPreview.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				if (Utils.soundOnOff == 0) {
					try {
						soundEngine.playSound_bounce();
					} catch (Exception e) {
					}
				}

				changeColors(5);

				if (llPageBackground != null) {
					llPageBackground.getBackground().setCallback(null);
				}
				if (backbtn != null) {
					backbtn.getBackground().setCallback(null);
				}

				llPageBackground
						.setBackgroundResource(R.drawable.spring_background_small);
				backbtn.setBackgroundResource(R.drawable.spring_button);

			}
		});

		ImageView imgChristmasPreview = (ImageView) findViewById(R.id.imgChristmasPreview);
		imgChristmasPreview.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				if (Utils.soundOnOff == 0) {
					try {
						soundEngine.playSound_bounce();
					} catch (Exception e) {
					}
				}

				changeColors(6);

				if (llPageBackground != null) {
					llPageBackground.getBackground().setCallback(null);
				}
				if (backbtn != null) {
					backbtn.getBackground().setCallback(null);
				}

				llPageBackground
						.setBackgroundResource(R.drawable.christmas_background_small);
				backbtn.setBackgroundResource(R.drawable.christmas_button);

			}
		});

		ImageView imgSchoolPreview = (ImageView) findViewById(R.id.imgSchoolPreview);
		imgSchoolPreview.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				if (Utils.soundOnOff == 0) {
					try {
						soundEngine.playSound_bounce();
					} catch (Exception e) {
					}
				}

				changeColors(7);

				if (llPageBackground != null) {
					llPageBackground.getBackground().setCallback(null);
				}
				if (backbtn != null) {
					backbtn.getBackground().setCallback(null);
				}

				llPageBackground
						.setBackgroundResource(R.drawable.school_background);
				backbtn.setBackgroundResource(R.drawable.school_button);

			}
		});

		ImageView imgSummerPreview = (ImageView) findViewById(R.id.imgSummerPreview);
		imgSummerPreview.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				if (Utils.soundOnOff == 0) {
					try {
						soundEngine.playSound_bounce();
					} catch (Exception e) {
					}
				}

				changeColors(8);

				if (llPageBackground != null) {
					llPageBackground.getBackground().setCallback(null);
				}
				if (backbtn != null) {
					backbtn.getBackground().setCallback(null);
				}

				llPageBackground
						.setBackgroundResource(R.drawable.summer_background_small);
				backbtn.setBackgroundResource(R.drawable.summer_button);

			}
		});

		// backbtn is first assigned here, after the preview listeners are registered; those
		// listeners only run later on a click, when the field is already set.
		backbtn = (Button) findViewById(R.id.backbtn);
		backbtn.setWidth(width);
		backbtn.setHeight(height / 13);
		// Screens wider than 720 pixels, or devices Utils flags as Kindle Fire, get 23 sp text on
		// the button; the same test picks the tablet dialog layout in yesNoDialogBack.
		if (width > 720 || Utils.isKindleFire == true) {
			backbtn.setTextSize(23);
		}
		// set Click Listener for backBtn -> results in going to BBQHome
		backbtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				if (Utils.soundOnOff == 0) {
					try {
						soundEngine.playSound_bounce();
					} catch (Exception e) {
					}
				}

				// Requests garbage collection before leaving; any exception is swallowed so the
				// move to BBQHome still happens.
				try {
					System.gc();
				} catch (Exception e) {
				}

				// finish() removes this screen after BBQHome is started, so it is not left
				// underneath on the back stack.
				Intent intent = new Intent(BBQColors.this, BBQHome.class);
				startActivity(intent);
				finish();

			}
		});
		// The button keeps its layout space but is not drawn.
		backbtn.setVisibility(View.INVISIBLE);

		ViewGroup layout_backbtn3 = (ViewGroup) findViewById(R.id.layout_backbtn3);
		// Passes the back button and its container to Utils.applyRotation through the local Utils
		// instance created after setContentView, with 0 as the fifth argument; BBQHelp passes 200
		// there for its second button.
		utils.applyRotation(1, 360, 90, layout_backbtn3, 0, backbtn);

		//TXT APPERANCE
		classicPreview.setText(" Classic    ");
		valentinePreview.setText(" Valentine  ");
		notebookPreview.setText(" Notebook   ");
		ornamentPreview.setText(" Ornament   ");
		patrickPreview.setText(" Patrick    ");
		springPreview.setText(" Spring     ");
		christmasPreview.setText(" Christmas  ");
		schoolPreview.setText(" School     ");
		summerPreview.setText(" Summer     ");

		if (Utils.soundOnOff == 0) {
			try {
				// Entry sound uses hit index 0; the help screen plays index 1.
				soundEngine.playSound_hit(0);
			} catch (Exception e) {
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Unbinds drawables from the whole tree rooted at pageBackground, then drops the caption
		// references before requesting garbage collection and handing off to the superclass.
		Utils.unbindDrawables(findViewById(R.id.pageBackground));
		classicPreview = null;
		valentinePreview = null;
		notebookPreview = null;
		ornamentPreview = null;
		patrickPreview = null;
		springPreview = null;
		christmasPreview = null;
		schoolPreview = null;
		summerPreview = null;
		System.gc();
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Stores theme as Utils.themeActual first, then hands it with this activity to
	 * Utils.changeToTheme; each preview listener calls it with its own index, 0 to 8.
	 */
	private void changeColors(int theme) {
		Utils.themeActual = theme;
		Utils.changeToTheme(this, theme);
	}

	/*
	 * HANDLE BUTTON CLICKS EVENT START
	 */
	KeyEvent eventTmp;

	// get back to home page from actual page
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;

		// Back does not leave directly: it keeps the event in eventTmp, opens the confirm dialog
		// and returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back was pressed
			eventTmp = event;

			yesNoDialogBack();
		} else if (keyCode == KeyEvent.KEYCODE_ESCAPE) {
			// also sent by the dialog's confirm button: go home
			try {
				System.gc();
			} catch (Exception e) {
			}

			Intent intent = new Intent(this, BBQHome.class);
			startActivity(intent);
			finish();

		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			// Both volume keys are consumed by returning true after adjusting the music stream
			// with the system volume UI shown.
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
	 * YES-NO DIALOG ON BACK PRESS
	 */
	private void yesNoDialogBack() {
		// CUSTOM DIALOG START
		LayoutInflater factory = LayoutInflater.from(this);
		final View textEntryView;
		// Both layouts must contain the two buttons looked up below by id, since the dialog's
		// actions depend on them.
		if (width > 720 || Utils.isKindleFire == true) {
			textEntryView = factory.inflate(R.layout.dialog_tab, null);
		} else {
			textEntryView = factory.inflate(R.layout.dialog, null);
		}
		// The first button stays on this screen and the second confirms leaving; both are looked
		// up in the inflated dialog view, not in the activity.
		Button but = (Button) textEntryView.findViewById(R.id.Button02345);
		Button but2 = (Button) textEntryView.findViewById(R.id.Button023456);
		// Made non-cancelable so the back key and outside touches do not close it; only the two
		// buttons below dismiss it.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				BBQColors.this);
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
					// A failed dismiss is ignored so the button's action still runs.
					alertBack.dismiss();
				} catch (Exception e) {
				}
				// BUTTON_MODE matches no branch in onKeyDown, so this only closes the dialog and
				// stays on this screen.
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
