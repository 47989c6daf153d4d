/*
 * Builds the home menu after applying the saved theme, and wires each button or image to a
 * listener that plays the tap sound before acting. Play, Colors and help go through open, which
 * starts the target screen and finishes this one, so Back there does not return here. Quit, and
 * Back once confirmed, only finish. The sound image flips Utils.soundOnOff and redraws its icon
 * through showSound. The shared Utils.soundEngine is created only when none exists yet.
 */
package com.melviria.bbq;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.melviria.bbq.usa.google.R;
import com.melviria.bbq.utils.SoundEngine;
import com.melviria.bbq.utils.Utils;

/**
 * The home menu: Play opens the packs, Colors the themes, the help image the help, and Quit ends
 * the app. The sound image switches the sound effects on and off.
 */
public class BBQHome extends Activity {

	public static SQLiteAdapterRating mDBRating;

	ImageView soundImg;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme must be set before setContentView inflates the layout, or the views keep the
		// default style.
		Utils.onActivityCreateSetTheme(this);

		// Android requires window features to be requested before setContentView, so this must
		// stay ahead of it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.bbqhome);

		if (Utils.soundEngine == null) {
			Utils.soundEngine = new SoundEngine(getApplicationContext());
		}

		findViewById(R.id.button1).setOnClickListener(open(BBQPackage.class));
		findViewById(R.id.button2).setOnClickListener(open(BBQColors.class));
		findViewById(R.id.helpImg).setOnClickListener(open(BBQHelp.class));

		findViewById(R.id.button3).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Utils.playBounce();
				finish();
			}
		});

		soundImg = (ImageView) findViewById(R.id.soundImg);
		showSound();
		soundImg.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// 0 means on, so a tap while on gives 1 and the icon becomes sound_off. The bounce
				// plays after the flip, so switching sound on is heard and switching it off is
				// silent.
				Utils.soundOnOff = Utils.soundOnOff == 0 ? 1 : 0;
				showSound();
				Utils.playBounce();
			}
		});
	}

	private OnClickListener open(final Class<?> screen) {
		return new OnClickListener() {
			public void onClick(View v) {
				Utils.playBounce();
				startActivity(new Intent(BBQHome.this, screen));
				finish();
			}
		};
	}

	private void showSound() {
		soundImg.setImageResource(Utils.soundOnOff == 0 ? R.drawable.sound_on : R.drawable.sound_off);
	}

	/**
	 * Back asks first; Yes quits.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			yesNoDialogBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void yesNoDialogBack() {
		Utils.yesNoDialog(this, new Runnable() {
			public void run() {
				finish();
			}
		});
	}
}
