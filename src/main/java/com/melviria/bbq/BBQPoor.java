/*
 * Shows the end-of-round results of the quiz: it reads round counters and scores from static
 * fields on Utils, adds the round score plus any all-correct bonus to the running total, rates the
 * share of right answers with a colored label, and offers continue and quit buttons. onCreate sets
 * a full-screen window and calls onCreate2(true), while onRestart calls onCreate2(false) to
 * rebuild the views without repeating one-time work. A Handler loop started on the first build
 * fades four themed question-mark images in and out at random paddings every 300 ms until
 * mCancelled is set. Continue loads the next round's quiz data in SelectPackageTask and opens
 * BBQCategoryKindle; the quit paths reset Utils counters and return to BBQHome.
 */
package com.melviria.bbq;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adwhirl.AdWhirlLayout;
import com.adwhirl.AdWhirlManager;
import com.adwhirl.AdWhirlTargeting;
import com.amazon.ags.api.AGResponseCallback;
import com.amazon.ags.api.leaderboards.SubmitScoreResponse;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdTargetingOptions;
import com.melviria.bbq.usa.google.R;
import com.melviria.bbq.utils.SoundEngine;
import com.melviria.bbq.utils.Utils;

import java.util.Date;

public class BBQPoor extends Activity implements AdWhirlLayout.AdWhirlInterface {
	
	/**
	 * Indices picked by SelectPackageTask on its worker thread and read in onPostExecute, where
	 * they go into the next screen's intent.
	 */
	private int[] arrRandom;
	Utils utils;
    private Button btn1;
    private Button btn2;
     
    /**
     * The Message.what value the mark loop accepts; mHandler ignores any other message.
     */
    private static final int PROGRESS = 0xDEADBEEF;
    SoundEngine soundEngine;
     
    /**
     * Whether each mark was last faded in; mHandler flips one flag per tick so a mark alternates
     * between fading in and fading out.
     */
    private boolean markVisible1 = false;
    private boolean markVisible2 = false;
    private boolean markVisible3 = false;
    private boolean markVisible4 = false;
    private ImageView mark1, mark2, mark3, mark4;
    /**
     * Each mark has its own pair of fades, so one animation instance is not shared between views.
     */
    private AlphaAnimation alphaUp1;
    private AlphaAnimation alphaDown1;
    private AlphaAnimation alphaUp2;
    private AlphaAnimation alphaDown2;
    private AlphaAnimation alphaUp3;
    private AlphaAnimation alphaDown3;
    private AlphaAnimation alphaUp4;
    private AlphaAnimation alphaDown4;
    
    private AudioManager audio;
    
    /**
     * Tick counter for mHandler; it starts at 2, so the first tick makes it 3 and mark3 moves
     * first.
     */
    protected int mProgress = 2;
    
    LinearLayout layoutAd;
     
     private View.OnClickListener btnAd = new View.OnClickListener() {
          public void onClick(View v) {
               
          }
     };
     

     TextView bonusTxt, totalTxt;
     int width, height;
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Window features must be requested before setContentView, which onCreate2 calls, so these
		// come first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		onCreate2(true);
	}
    
    /**
     * firstBuild is true only from onCreate and false from onRestart. It guards one-time work:
     * creating helpers, adding the round to the total, the applause, and starting the mark loop.
     */
    public void onCreate2(boolean firstBuild){
    	try {
    		
		Utils.onActivityCreateSetTheme(this);
		setContentView(R.layout.bbqpoor); 
		
		// Skipped on rebuild, so the same Utils, sound engine and AudioManager stay in use.
		if (firstBuild) {
			utils = new Utils();
			soundEngine = Utils.soundEngine;
			audio = (AudioManager)this.getSystemService(Context.AUDIO_SERVICE);
		}
		
		WindowManager w = ((WindowManager) getSystemService(Context.WINDOW_SERVICE));
		Display d = w.getDefaultDisplay();
		// Display size in pixels drives the text sizes, widths and mark positions below; on a 720
		// px wide screen that is not a Kindle Fire the round label gets size 23, and wider screens
		// get 33.
		width = d.getWidth();
        height = d.getHeight();
		
        TextView tvRound = (TextView) findViewById(R.id.round);
        // Shows the round as countRound out of 5, e.g. 3/5 on the third round.
        tvRound.setText(getResources().getString(R.string.lblRound)+" "+Utils.countRound+"/5");
        
        if(width <= 720 && !Utils.isKindleFire){
        	tvRound.setTextSize(23);
        }else{
        	tvRound.setTextSize(33);
        }

        TextView answersTxt = (TextView) findViewById(R.id.AnswersTxt);
        TextView scoreTxt = (TextView) findViewById(R.id.ScoreTxt);
        bonusTxt = (TextView) findViewById(R.id.BonusTxt);
        totalTxt = (TextView) findViewById(R.id.TotalTxt);

        TextView answers = (TextView) findViewById(R.id.Answers);
        TextView score = (TextView) findViewById(R.id.Score);
        TextView bonus = (TextView) findViewById(R.id.Bonus);
        TextView total = (TextView) findViewById(R.id.Total);



        // Correct answers over questions asked, e.g. 4/5, followed by the round score before any
        // bonus.
        answersTxt.setText(Utils.countAnswers+"/"+Utils.countQuestion);
        scoreTxt.setText(Utils.scoreTxtRound+"");

        if(Utils.flagAdMob){
        	layoutAd=(LinearLayout)findViewById(R.id.admobPoor);
    		
    		ConnectivityManager connec = (ConnectivityManager)
    		getSystemService(Context.CONNECTIVITY_SERVICE);
    		NetworkInfo wifi = connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    		NetworkInfo mobile = connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
    		
    		// Only Wi-Fi or mobile counts as online; a radio the device lacks is null. Offline, a
    		// static banner image fills the ad slot instead.
    		if(((wifi != null && wifi.isConnected())||(mobile != null && mobile.isConnected()))){
				// The AdWhirl config expires after five minutes (1000 * 60 * 5 = 300000 ms), and
				// test mode is off.
				AdWhirlManager.setConfigExpireTimeout(1000 * 60 * 5);
				AdWhirlTargeting.setTestMode(false);
				AdWhirlLayout adView = new AdWhirlLayout(this, "YOUR_ADWHIRL_KEY");
				adView.setAdWhirlInterface(this);
				RelativeLayout.LayoutParams adWhirlLayoutParams = 
				new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
				adWhirlLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				layoutAd.addView(adView, adWhirlLayoutParams);
    		}else{
    			ImageView imageView = new ImageView(this);
    			imageView.setImageResource(R.drawable.banner);
    			layoutAd.addView(imageView);
    		}
    		
        }

        LinearLayout poorLin = (LinearLayout) findViewById(R.id.poorLin);
           
        // The results panel takes seven eighths of the width, e.g. 630 px on a 720 px screen.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width*7/8,LinearLayout.LayoutParams.WRAP_CONTENT);
        poorLin.setLayoutParams(params);
        
        
		try{
			// Opens the rating database and seeds one row ("1", 1) when it is empty; the adapter
			// replaces whatever BBQHome.mDBRating held, and failures here are swallowed so the
			// results still show.
			BBQHome.mDBRating = new SQLiteAdapterRating(this);
			Cursor c=null;
			try{
				BBQHome.mDBRating.open();
				c = BBQHome.mDBRating.fetchNote();
				if(c.getCount()==0){
					try{
						BBQHome.mDBRating.createNote("1", 1);
					}catch(Exception e){
						
					}
				}
				c.close();
				BBQHome.mDBRating.close();
			}catch(Exception e){
				c.close();
				BBQHome.mDBRating.close();
			}
		}catch(Exception e){
		}
		
        
        // The bonus equals the round score only when every question was answered correctly: 5/5
        // with a round score of 40 gives a bonus of 40, while 4/5 gives 0. With zero questions the
        // two counts are also equal, so this branch is taken.
        if (Utils.countAnswers == Utils.countQuestion) {
          bonusTxt.setText(Utils.scoreTxtRound+"");
        	if(Utils.soundOnOff==0 && firstBuild){
        		try{
        		soundEngine.playSound_applause();
        		}catch(Exception e){
        		}
        	}
        } else {
           bonusTxt.setText("0");
        }
        
        if (firstBuild) {
        	// Added only on the first build, because onRestart rebuilds with false and adding
        	// again would count the round twice. The bonus is read back from bonusTxt, so it must
        	// be set above; e.g. total 100, round 40 and full bonus 40 give 180.
        	Utils.scoreTxt = Utils.scoreTxt + Utils.scoreTxtRound + Integer.parseInt(bonusTxt.getText().toString());
        }
        totalTxt.setText(Utils.scoreTxt+"");
        TextView tvPoor = (TextView) findViewById(R.id.poor);
        // Casting countAnswers first makes this a float division, so 3/5 gives 60, which rates
        // Good. With countQuestion 0 the result is NaN, every comparison below fails, and the last
        // branch shows Awesome.
        float percentAnswers =(float) Utils.countAnswers/Utils.countQuestion*100;
        // The bands are below 25 Poor, 25 to under 50 Fair, 50 to under 75 Good, 75 to under 100
        // Impressive, and exactly 100 Awesome; e.g. 4/5 = 80 is Impressive.
        if (percentAnswers < 25.0f)
        {
        	tvPoor.setText(R.string.lblPoor);
        	tvPoor.setTextColor(Color.RED);
        }
        else if (percentAnswers < 50.0f)
        {
        	tvPoor.setText(R.string.lblFair);
        	tvPoor.setTextColor(Color.argb(255, 135, 206, 250));
        }
        else if (percentAnswers < 75.0f)
        {
        	tvPoor.setText(R.string.lblGood);
        	tvPoor.setTextColor(Color.argb(255, 255, 127, 36));
        }
        else if (percentAnswers < 100.0f)
        {
        	tvPoor.setText(R.string.lblImpressive);
        	tvPoor.setTextColor(Color.GREEN);
        }
        else
        {
        	tvPoor.setText(R.string.lblAwesome);
        	tvPoor.setTextColor(Color.CYAN);
        }
        
        btn1 = (Button) findViewById(R.id.button1);
        // Buttons are two thirds of the width and an eleventh of the height, e.g. 480 by 116 px on
        // 720x1280.
        btn1.setWidth(width*2/3);
        btn1.setHeight(height/11);
        btn1.setText(R.string.lbl_continue);
        
        
        btn2 = (Button) findViewById(R.id.button2);
        btn2.setWidth(width*2/3);
        btn2.setHeight(height/11);        
        TextView saveTxt = (TextView) findViewById(R.id.savetxt);
        ConnectivityManager connec = (ConnectivityManager)
		getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobile = connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
           // The save hint gets R.string.lblSubmitText when the total is zero or neither Wi-Fi nor
           // mobile is connected, and is cleared otherwise; btn2 gets btn_quit in both cases.
           if(Utils.scoreTxt==0 || (!((wifi != null && wifi.isConnected()) || (mobile != null && mobile.isConnected())))){
        	   
        	   btn2.setText(R.string.btn_quit);
        	   if("usa".equalsIgnoreCase("germany") || "usa".equalsIgnoreCase("french")){
        		   saveTxt.setText("");
        	   }else{
        		   saveTxt.setText(R.string.lblSubmitText);
        	   }
           }else{
        	   btn2.setText(R.string.btn_quit);
        	   saveTxt.setText("");
           }
        
        // Large screens and Kindle Fire get bigger text on every label and button; smaller phones
        // keep the sizes from the layout.
        if(width > 720 || Utils.isKindleFire){
        	answersTxt.setTextSize(23);
        	scoreTxt.setTextSize(23);
        	bonusTxt.setTextSize(23);
        	totalTxt.setTextSize(23);

        	answers.setTextSize(23);
        	score.setTextSize(23);
        	bonus.setTextSize(23);
        	total.setTextSize(23);
        	
        	tvPoor.setTextSize(33);
        	btn1.setTextSize(23);
        	btn2.setTextSize(23);
        	saveTxt.setTextSize(23);
        }
        
        
        
         // Both buttons start hidden and are handed to utils.applyRotation below.
         btn1.setVisibility(View.INVISIBLE);
           btn2.setVisibility(View.INVISIBLE);
        
        
        btn1.setOnClickListener(new View.OnClickListener() {
           public void onClick(View view) {
        	   // Stops the mark loop before leaving, since the handler would otherwise keep
        	   // posting after this screen finishes.
        	   mCancelled = true;
               mCancelled2 = true;
          if (Utils.soundOnOff==0){
        	  try{
        	  soundEngine.playSound_bounce();
        	  }catch(Exception e){
        	  }
          }
          
        // Moves to the next round and zeroes the per-round counters; the running total
        // Utils.scoreTxt is kept.
        Utils.countRound++;
        Utils.countQuestion = 0;
        Utils.countAnswers = 0;
        Utils.scoreTxtRound = 0;
         
       
         btn1.setVisibility(View.VISIBLE);
         btn1.setEnabled(true);
         // Loads the next quiz for the same package off the UI thread; SelectPackageTask then
         // opens the category screen and finishes this one.
         new SelectPackageTask().execute(Utils.packageID);
           }
    });
        
        btn2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
               mCancelled = true;
               mCancelled2 = true;
          if (Utils.soundOnOff==0){
        	  try{
        	  soundEngine.playSound_bounce();
        	  }catch(Exception e){
        	  }
          }
          // Resets the round state and goes home; Utils.scoreTxt and Utils.scoreTxtRound are left
          // as they are, unlike the back-dialog exit, which zeroes them.
          Utils.countAnswers = 0;
          Utils.countQuestion = 0;
          Utils.countQuestionXML = 0;
          Utils.countRound = 1;
          Utils.id = 0;
          if(btn2.getText().toString().equals("Quit")){
        	  Intent intent = new Intent(BBQPoor.this, BBQHome.class); 
              startActivity(intent); 
              finish(); 
          }else{
              Intent intent = new Intent(BBQPoor.this, BBQHome.class); 
              startActivity(intent); 
              finish(); 
          }
           }
     }); 
        
        ViewGroup l_button1q = (ViewGroup) findViewById(R.id.l_button1q);
        ViewGroup l_button2q = (ViewGroup) findViewById(R.id.l_button2q);
        
         // Round 5 is the last, so continue stays hidden and, on the first build, applause plays,
         // possibly right after the perfect-round applause above. Earlier rounds pass btn1 to
         // applyRotation; btn2 is passed on every round, with 200 instead of 0 as the fifth
         // argument.
         if(Utils.countRound == 5){
        	 btn1.setVisibility(View.INVISIBLE);
        	 
        	if(Utils.soundOnOff==0 && firstBuild){
        		try{
        		soundEngine.playSound_applause();
        		}catch(Exception e){
        		}
           }
        	 
          }else{
        	  utils.applyRotation(1, 360F, 90F, l_button1q, 0, btn1);	 
          }
         utils.applyRotation(1, 360F, 90F, l_button2q, 200, btn2);
           
           
           mark1 = (ImageView) findViewById(R.id.mark1);
           mark2 = (ImageView) findViewById(R.id.mark2);
           mark3 = (ImageView) findViewById(R.id.mark3);
           mark4 = (ImageView) findViewById(R.id.mark4);
           
           
           
           // Picks the mark images for the active theme; any themeActual other than 1 to 6 or 8
           // gets the classic set.
           if(Utils.themeActual == 5){
        	   mark1.setImageResource(R.drawable.spring_question_mark);
               mark2.setImageResource(R.drawable.spring_question_mark1);
               mark3.setImageResource(R.drawable.spring_question_mark2);
               mark4.setImageResource(R.drawable.spring_question_mark3);
           }else if(Utils.themeActual == 6){
        	   mark1.setImageResource(R.drawable.christmas_question_mark1);
               mark2.setImageResource(R.drawable.christmas_question_mark2);
              mark3.setImageResource(R.drawable.christmas_question_mark3);
              mark4.setImageResource(R.drawable.christmas_question_mark4);
           }else if(Utils.themeActual == 4){
        	   mark1.setImageResource(R.drawable.patrick_question_mark);
               mark2.setImageResource(R.drawable.patrick_question_mark1);
               mark3.setImageResource(R.drawable.patrick_question_mark2);
               mark4.setImageResource(R.drawable.patrick_question_mark3);
           }else if(Utils.themeActual == 3){
        	   mark1.setImageResource(R.drawable.ornament_question_mark);
               mark2.setImageResource(R.drawable.ornament_question_mark1);
               mark3.setImageResource(R.drawable.ornament_question_mark2);
               mark4.setImageResource(R.drawable.ornament_question_mark3);
           }else if(Utils.themeActual == 2){
        	   mark1.setImageResource(R.drawable.notebook_question_mark);
               mark2.setImageResource(R.drawable.notebook_question_mark1);
               mark3.setImageResource(R.drawable.notebook_question_mark2);
               mark4.setImageResource(R.drawable.notebook_question_mark3);
           }else if(Utils.themeActual == 1){
        	   mark1.setImageResource(R.drawable.valentine_question_mark);
               mark2.setImageResource(R.drawable.valentine_question_mark1);
               mark3.setImageResource(R.drawable.valentine_question_mark2);
               mark4.setImageResource(R.drawable.valentine_question_mark3);
           }else if(Utils.themeActual == 8){
        	   mark1.setImageResource(R.drawable.summer_question_mark);
               mark2.setImageResource(R.drawable.summer_question_mark1);
               mark3.setImageResource(R.drawable.summer_question_mark2);
               mark4.setImageResource(R.drawable.summer_question_mark3);
           }
           else{
        	   mark1.setImageResource(R.drawable.classic_question_mark);
               mark2.setImageResource(R.drawable.classic_question_mark1);
               mark3.setImageResource(R.drawable.classic_question_mark2);
               mark4.setImageResource(R.drawable.classic_question_mark3);
           }
       
           // set up animations
           alphaDown1 = new AlphaAnimation(0.7f, 0.0f);
           // Fades run between alpha 0 and 0.7 over 800 ms, and setFillAfter keeps the final alpha
           // when each ends, so a faded-out mark stays hidden.
           alphaDown1.setFillAfter(true);
           alphaDown1.setDuration(800);

           alphaDown2 = new AlphaAnimation(0.7f, 0.0f);
           alphaDown2.setFillAfter(true);
           alphaDown2.setDuration(800);

           alphaDown3 = new AlphaAnimation(0.7f, 0.0f);
           alphaDown3.setFillAfter(true);
           alphaDown3.setDuration(800);

           alphaDown4 = new AlphaAnimation(0.7f, 0.0f);
           alphaDown4.setFillAfter(true);
           alphaDown4.setDuration(800);

           alphaUp1 = new AlphaAnimation(0.0f, 0.7f);
           alphaUp1.setFillAfter(true);
           alphaUp1.setDuration(800);

           alphaUp2 = new AlphaAnimation(0.0f, 0.7f);
           alphaUp2.setFillAfter(true);
           alphaUp2.setDuration(800);

           alphaUp3 = new AlphaAnimation(0.0f, 0.7f);
           alphaUp3.setFillAfter(true);
           alphaUp3.setDuration(800);
       
           alphaUp4 = new AlphaAnimation(0.0f, 0.7f);
           alphaUp4.setFillAfter(true);
           alphaUp4.setDuration(800);
           
           
           // Starting places: the first four of the five values utils.randomNumbers returns for
           // width - 50 and height - 50 become each mark's left and top padding.
           int[] positions = utils.randomNumbers(5,width - 50);
           int[] positions2 = utils.randomNumbers(5,height - 50);
           mark1.setPadding(positions[0], positions2[0], 5, 5);
           mark2.setPadding(positions[1], positions2[1], 5, 5);
           mark3.setPadding(positions[2], positions2[2], 5, 5);
           mark4.setPadding(positions[3], positions2[3], 5, 5);

           // set mCancelled to false so handler will execute
           mCancelled = false;
           
           // Sent only on the first build: onStop does not cancel the loop, so it is still posting
           // on restart, and a second message would run two loops at once. The loop reads the mark
           // fields, so it picks up the views rebuilt here.
           if(firstBuild){
           // kick off the mark animation updates
           mHandler.sendMessage(mHandler.obtainMessage(PROGRESS));
           }

           mCancelled2 = false;

           if (Utils.soundOnOff==0){
        	   try{
        		   // Plays on every build, restarts included, when soundOnOff is 0.
        		   soundEngine.playSound_hit(1);
        	   }catch(Exception e){
        	   }
           }
    }
    	catch(Exception e){
       		// Any failure while building the screen sends the user to BBQLoading and closes this
       		// one.
       		Intent intent = new Intent(BBQPoor.this, BBQLoading.class);
    		startActivity(intent);
			finish();
		}
    	
    	if("openFeint".equals("gameCircle")){
    		submitScoreGameCircle("general",Utils.scoreTxt);
    	}
	}

    
    
    
    

	@Override
	protected void onDestroy() {
    	// Stops the mark loop of a screen the system closes, as on rotation.
    	mCancelled = true;
    	// Releases the drawables under the root view before the activity goes away, and then
    	// requests a garbage collection so they can be reclaimed.
    	Utils.unbindDrawables(findViewById(R.id.bbqpoor));
    	System.gc();
    	
    	super.onDestroy();
    	
    	 // adView is set only by showAmazonAd, so it stays null unless that ran.
    	 if (this.adView != null) {
             adView.destroy();
         }
    }
    
    @Override
    protected void onStart()
    {
        super.onStart(); // Always call the superclass method first
    }
    
    @Override
    protected void onStop() {
    	super.onStop();
       }
    
    
    @Override
    protected void onRestart() {
    	super.onRestart();
    	try{
		// Rebuilds the views with firstBuild false, so the total, the applause and the loop start
		// are not repeated; errors are ignored.
		onCreate2(false);
		}catch(Exception e){
			
		}
	}
    
    
    private class SelectPackageTask extends AsyncTask<String, Void, String> {
    	
    	
    	/**
    	 * Created with the activity as its context and made non-cancelable, so the user waits for
    	 * the load.
    	 */
    	private final ProgressDialog dialog = new ProgressDialog(BBQPoor.this);
    	 
        // can use UI thread here
        @Override
        protected void onPreExecute() {
        	
        	this.dialog.setCancelable(false);
            this.dialog.setMessage("Loading...");
            this.dialog.show();
        }
 
        // automatically done on worker thread (separate from UI thread)
        @Override
        protected String doInBackground(final String... params) {
            
        	String id = params[0]; 
        	
        	// Runs on the worker thread: it stores the package id and replaces the shared quiz
        	// list, clearing the old one first.
        	Utils.packageID = id;
        	if(Utils.arrQuizesProperties!=null)
        		Utils.arrQuizesProperties.clear();
    		Utils.arrQuizesProperties = utils.readQuizContents(BBQPoor.this,id);
    		// Three indices are chosen against the size of the new quiz list and passed on as
    		// arrRandom.
    		arrRandom = utils.randomNumbers(3, Utils.arrQuizesProperties.size());

   		 return "";
        }
 
        // can use UI thread here
        @Override
        protected void onPostExecute(final String result) {
        	
        	// Start time of the new round's play, taken just before the category screen opens.
        	Utils.gameTime = new Date().getTime();
   		 
            Intent intent = new Intent(BBQPoor.this, BBQCategoryKindle.class);
            intent.putExtra("arrRandom", arrRandom); 
           
            try{
            	// Dismissed before finish so the dialog does not outlive its window; a failure to
            	// dismiss is ignored.
            	if (this.dialog.isShowing()) {
                    this.dialog.dismiss();
                }
               }catch(Exception e){}
            
            startActivity(intent); 
            finish();
        }
 
        
    }
    
    protected Handler mHandler = new Handler() {
             @Override
             public void handleMessage(final Message msg) {
                  if (msg.what != PROGRESS) {
                    return;
               }
      // stop updating once cancelled
      if (!mCancelled) {
       ++mProgress;
    
       // Each tick moves one mark, chosen by the first of 4, 3 and 2 that divides mProgress, and
       // every other count goes to mark1. From 3 the order runs mark3, mark4, mark1, mark3, mark1,
       // mark4, mark3, mark2, mark1, mark4, so mark2 moves only on counts such as 10 and 14.
       if (mProgress % 4 == 0) {
           int positions[] = utils.randomNumbers(1, width - 50);
           int positions2[] = utils.randomNumbers(1, height - 50);
           // A hidden mark jumps to a fresh random padding and fades in, while a shown mark fades
           // out in place.
           if (!markVisible4) {
               mark4.setPadding(positions[0], positions2[0], 5, 5);
               mark4.startAnimation(alphaUp4);
              markVisible4 = true;
           }else {
               mark4.startAnimation(alphaDown4);
               markVisible4 = false;
               
               }
                       
           
          
           
           } else if (mProgress % 3 == 0) {
               int positions[] = utils.randomNumbers(1, width - 50);
               int positions2[] = utils.randomNumbers(1, height - 50);
               if (!markVisible3) {
                   mark3.setPadding(positions[0], positions2[0], 5, 5);
                   mark3.startAnimation(alphaUp3);
                  markVisible3 = true;
               }else {
                   mark3.startAnimation(alphaDown3);
                   markVisible3 = false;
                   
               }
               
           
            
       } else if (mProgress % 2 == 0) {
        int positions[] = utils.randomNumbers(1, width - 50);
        int positions2[] = utils.randomNumbers(1, height - 50);
           if (!markVisible2) {
               mark2.setPadding(positions[0], positions2[0], 5, 5);
               mark2.startAnimation(alphaUp2);
               markVisible2 = true;
           }  else {
               mark2.startAnimation(alphaDown2);
               markVisible2 = false;
               
           }
           
        
       } else if (mProgress % 1 == 0) {
           int positions[] = utils.randomNumbers(1, width - 50);
           int positions2[] = utils.randomNumbers(1, height - 50);
           if (!markVisible1) {
               mark1.setPadding(positions[0], positions2[0], 5, 5);
               mark1.startAnimation(alphaUp1);
               markVisible1 = true;
           }  else {
               mark1.startAnimation(alphaDown1);
               markVisible1 = false;
               
           }
           
        
       }
                // send a message to this handler again to keep looping
          sendMessageDelayed(obtainMessage(PROGRESS), 300);
            
      }
         }
    };

    /**
     * Set by each exit path and by onDestroy, and cleared again near the end of each build.
     */
    protected boolean mCancelled;
    boolean res=false;

    protected boolean mCancelled2;

    KeyEvent eventTmp;
    
    
    @Override
    public void adWhirlGeneric() {
	// Only logs the callback.
	Log.e("AdWhirl SDK", "In adWhirlGeneric()");
    }
    
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent eventTmp) {
    	
    	boolean result = false;

    	
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		
    		// The event is stored; the dialog buttons call back in with a null event, and no
    		// branch reads it.
    		this.eventTmp=eventTmp;
    		yesNoDialogBack();
    		

    	} else if (keyCode == KeyEvent.KEYCODE_ESCAPE) {
	        
    		// Reached from the dialog's leave button as well as from the key itself.
    		mCancelled = true;
            mCancelled2 = true;
	          
    		 Intent intent = new Intent(BBQPoor.this, BBQHome.class); 
	            startActivity(intent); 
	            finish();
    		

    	} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP)
    	{
    	    // Volume keys adjust the music stream and return true, marking the key as handled
    	    // here.
    	    audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
    	    result = true;
    	   
    	}
    	else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
    	{
    	    audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
    	    result = true;
    	}

         // False for back, escape and every other key.
         return result; 
       }
    
    
    AlertDialog alertBack;
	
	private void yesNoDialogBack() {

    	LayoutInflater factory = LayoutInflater.from(this);
		// Inflates the dialog layout: Button02345 keeps the user on this screen, and Button023456
		// resets everything and goes home.
		final View textEntryView = factory.inflate(R.layout.dialog, null);
		Button but = (Button) textEntryView.findViewById(R.id.Button02345);
		Button but2 = (Button) textEntryView.findViewById(R.id.Button023456);
		AlertDialog.Builder alertDialogBuilder=new AlertDialog.Builder(this);
		
		// Non-cancelable, so only the two buttons close it.
		alertDialogBuilder.setView(textEntryView).setCancelable(false);
		alertBack=alertDialogBuilder.create();
		alertBack.show();
		
		but.setOnClickListener(new View.OnClickListener(){
			

	        	public void onClick(View v)
	        	{	
	        		if (Utils.soundOnOff==0){
	        			  try{
	        			  soundEngine.playSound_bounce();
	        			  }catch(Exception e){
	        			  }
	        		  }
	        		try{
	        			alertBack.dismiss();
	        		}catch(Exception e){
	        			
	        		}
				
	        		// BUTTON_MODE matches no branch in onKeyDown, so this choice only closes the dialog
	        		// and stays on the screen.
	        		onKeyDown(KeyEvent.KEYCODE_BUTTON_MODE, null);
			}
		});

		but2.setOnClickListener(new View.OnClickListener(){
			

	        	public void onClick(View v)
	        	{	
	        		if (Utils.soundOnOff==0){
	        			  try{
	        			  soundEngine.playSound_bounce();
	        			  }catch(Exception e){
	        			  }
	        		  }
	        		try{
	        			alertBack.dismiss();
	        		}catch(Exception e){
	        			
	        		}
					
	        	
	        		// Zeroes all game state, the running total included, before going home through
	        		// the escape branch of onKeyDown.
	        		Utils.countAnswers = 0;
					Utils.countQuestion = 0;
					Utils.countQuestionXML = 0;
					Utils.countRound = 1;
					Utils.scoreTxt = 0;
					Utils.scoreTxtRound = 0;
					Utils.id = 0;
					
					onKeyDown(KeyEvent.KEYCODE_ESCAPE, null);
			}
		});
		
	}
    
    
    private void submitScoreGameCircle(String leaderId, long nbPoints) {
    	
        // Submits nbPoints to the leaderboard named leaderId through the Amazon Games client held
        // in Utils.agsClient; the result arrives later in onComplete.
        Utils.agsClient.getLeaderboardsClient().submitScore(leaderId, nbPoints, null)
                .setCallback(new AGResponseCallback<SubmitScoreResponse>() {

                    @Override
                    public void onComplete(SubmitScoreResponse result) {

                        if (result.isError()) {

                        } else {

                        }
                    }
                });
    }
    
    
    
 // Begin AMAZON part.
    AdLayout adView;



	private void showAmazonAd() {
        // Puts a 600x90 Amazon banner into the same slot that holds the AdWhirl or static banner,
        // filling it, and loads it with default targeting options.
        adView = new AdLayout(this,AdLayout.AdSize.AD_SIZE_600x90);

        LinearLayout layout = (LinearLayout) findViewById(R.id.admobPoor);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                                                                     LinearLayout.LayoutParams.MATCH_PARENT,
                                                                     LinearLayout.LayoutParams.MATCH_PARENT);
        layout.addView(adView, lp);

        //Declare the AdTargeting object
        AdTargetingOptions adOptions = new AdTargetingOptions();
        adView.loadAd(adOptions);

   }

}
