/*
 * Shows a full-screen banner image for five seconds and then opens BBQPoor, unless the activity is
 * paused or stopped first. The shared flags tie the lifecycle callbacks together. flagAd blocks
 * the timer's navigation while the screen is in the background, and flagAdBubble records that a
 * tap on the banner opened the store listing. Back asks through a custom dialog whether to leave
 * for BBQHome, and leaving resets the Utils counters.
 */
package com.melviria.bbq;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melviria.bbq.usa.google.R;
import com.melviria.bbq.utils.Utils;

public class AdMob extends Activity {

	KeyEvent eventTmp;
	
	/**
	 * Kept in a field so both dialog buttons and the timer's onFinish can dismiss it.
	 */
	AlertDialog alertBack;
	
	private AudioManager audio;
    
	/**
	 * True between onPause/onStop and the next onResume/onRestart; while set, the timer's onFinish
	 * does nothing.
	 */
	boolean flagAd = false;
	/**
	 * Set before the store intent starts, so the onPause/onResume caused by that launch can see
	 * it.
	 */
	boolean flagAdBubble = false;
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.admob);
        
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        
        audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        
        flagAd = false;
        flagAdBubble = false;
        
        layout = (LinearLayout) findViewById(R.id.linearLayout);
        
        ImageView advertisement = new ImageView(this);
        // Above 700 pixels wide the tablet-sized banner is used; a 720-pixel-wide display, for
        // example, gets banner_f_tab.
        if(width > 700){
        	advertisement.setImageResource(R.drawable.banner_f_tab);
        } else {
        	advertisement.setImageResource(R.drawable.banner_f);
        }
		advertisement.setOnClickListener(btnAd);
		layout.addView(advertisement);
		
		myCount = new MyCount(5000, 1000);								//Millisegundos que durará la publicidad
		myCount.start();
    }
    
    @Override
    protected void onRestart() {
    	super.onRestart();
    	flagAd = false;
    	// Coming back without a banner tap also moves on to BBQPoor instead of replaying the ad.
    	if(flagAdBubble == false){
    		Intent intent = new Intent(AdMob.this, BBQPoor.class);
        	startActivity(intent);
        	finish();
    	}    	
    }
    
    @Override
    protected void onStop() {
    	super.onStop();
    	flagAd = true;
    	// Cancelling here keeps onFinish from starting BBQPoor while the screen is not visible.
    	myCount.cancel();
    }
    
	@Override
	protected void onPause() {
		flagAd = true;
		myCount.cancel();
		super.onPause();
	}

	/**
	 * Coming back after the banner opened the market listing skips the rest of the ad and
	 * continues to BBQPoor. Otherwise the timer that onPause cancelled shows the ad again.
	 */
	@Override
	protected void onResume() {
		if (flagAdBubble){
			flagAd = false;
			Intent intent = new Intent(AdMob.this, BBQPoor.class);
			startActivity(intent);
			finish();
		} else {
			flagAd = false;
			myCount.cancel();
			// Cancel then start restarts the full five-second countdown rather than resuming the
			// remaining time.
			myCount.start();
		}
		super.onResume();
	}
    
    private OnClickListener btnAd = new OnClickListener() {
		public void onClick(View v) {
		flagAdBubble = true;
		Intent marketIntent = new Intent(Intent.ACTION_VIEW);
		marketIntent.setData(Uri.parse("market://details?id=com.melviria.bubbleshooter"));        		
		try {
			startActivity(marketIntent);
		} catch (ActivityNotFoundException e) {
			// No app store: the ad runs on as if untapped.
			flagAdBubble = false;
		}
		}
	};	

	boolean res = false;
	LinearLayout layout;
	
	@Override    
	public boolean onKeyDown(int keyCode, KeyEvent event){
        	
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			eventTmp = event;
			// The dialog does not stop the timer, so the ad can still end and dismiss it.
			yesNoDialogBack();
		} else if ((keyCode == KeyEvent.KEYCODE_ESCAPE)){
			Intent intent = new Intent(AdMob.this, BBQHome.class);
        	startActivity(intent);
        	finish();
		} else if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
			audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);	
			// Returning true consumes the key after changing the music stream volume, with the
			// system volume UI shown.
			return true;
		} else if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)) {
			audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
			return true;		
        }
        return false;
	}	
		
	private void yesNoDialogBack() {
		LayoutInflater factory = LayoutInflater.from(this);
		View textEntryView = factory.inflate(R.layout.dialog, null);
	    final Button but= (Button)textEntryView.findViewById(R.id.Button02345);
	    final Button but2= (Button)textEntryView.findViewById(R.id.Button023456);
	    /*** AlertDialog Statements ***/
	    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

	    // Not cancelable, so only the two buttons close the dialog.
	    alertDialogBuilder.setView(textEntryView).setCancelable(false);
		alertBack = alertDialogBuilder.create();
		alertBack.show();

		but.setOnClickListener(new OnClickListener() {
			public void onClick(View v){
				try {
					alertBack.dismiss();
				} catch (Exception e) {}
				// KEYCODE_BUTTON_MODE matches no branch of onKeyDown, which just returns false, so
				// this button only closes the dialog and the ad keeps running.
				onKeyDown(KeyEvent.KEYCODE_BUTTON_MODE, null);

			}
		});
		but2.setOnClickListener(new OnClickListener() {
			public void onClick(View v){
				try{
					// The timer is stopped first so onFinish cannot open BBQPoor after the user
					// chose to leave.
					myCount.cancel();
				}catch (Exception e) {}
				try {
					alertBack.dismiss();
				} catch (Exception e) {}
				Utils.countAnswers		 = 0;
				Utils.countQuestion 	 = 0;
				Utils.countQuestionXML	 = 0;
				// All the counters and scores return to zero except the round, which restarts at
				// 1.
				Utils.countRound		 = 1;
				Utils.scoreTxt			 = 0;
				Utils.scoreTxtRound		 = 0;
				Utils.id				 = 0;
					
				// Reuses the ESCAPE branch of onKeyDown to open BBQHome and finish.
				onKeyDown(KeyEvent.KEYCODE_ESCAPE, null);
			}
		});
	}

	public class MyCount extends CountDownTimer {

	    public MyCount(long milisFuture, long countDownInterval){
	        super(milisFuture, countDownInterval);
	    }
	        
	    @Override
	    public void onFinish() {
	    	// Reaching BBQPoor needs the activity in the foreground; a paused or stopped instance
	    	// is left alone.
	    	if(flagAd == false){
	    		if (alertBack != null) {
	    			// Any back dialog that is still open is closed before this activity finishes.
	    			alertBack.dismiss();
	    		}
	    		Intent intent = new Intent(AdMob.this, BBQPoor.class);
	        	startActivity(intent);
	        	finish();
	    	}
	    }

	    @Override
	    public void onTick(long arg0) {}
    }
	/**
	 * Created in onCreate; the lifecycle methods cancel and restart it, so it must exist before
	 * onResume runs.
	 */
	MyCount myCount;
}
