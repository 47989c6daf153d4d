/*
 * Shows a quiz game's category-choice screen. It offers three categories picked at random from the
 * shared list in Utils, and draws each one as a tappable panel with a logo, a title, a scrolling
 * description and a question count. onCreate2 builds the screen and starts a Handler loop that,
 * every 300 ms, fades one of four question-mark images in or out at a random spot. Tapping a panel
 * stops that loop and stores the chosen category id and title in static Utils fields.
 * SelectDataTask then loads that category's questions off the main thread and opens BBQPlay. The
 * back key asks for confirmation; confirming, or the home button, resets the round and score
 * counters in Utils and returns to BBQHome.
 */
package com.melviria.bbq;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.adwhirl.AdWhirlLayout;
import com.adwhirl.AdWhirlManager;
import com.adwhirl.AdWhirlTargeting;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdTargetingOptions;
import com.flurry.android.FlurryAgent;
import com.melviria.bbq.usa.google.R;
import com.melviria.bbq.utils.SoundEngine;
import com.melviria.bbq.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Implements the ad layout's callback interface so the ad view created in onCreate2 can call
 * adWhirlGeneric on this activity.
 */
public class BBQCategoryKindle extends Activity implements AdWhirlLayout.AdWhirlInterface {

	/**
	 * Tracks whether each question mark is currently faded in, so the next tick for that mark
	 * fades it out instead, and the other way round.
	 */
	private boolean markVisible1 = false, markVisible2 = false, markVisible3 = false, markVisible4 = false;
	/**
	 * One fade-in and one fade-out animation per mark, built in onCreate2. Fill-after keeps each
	 * mark at its end opacity, 0.7 or 0, once the 800 ms animation ends.
	 */
	private AlphaAnimation alphaUp1, alphaUp2, alphaUp3, alphaUp4,
			alphaDown1, alphaDown2, alphaDown3, alphaDown4;
	private ImageView mark1, mark2, mark3, mark4;
	
	/**
	 * Message code for the mark-animation loop; handleMessage ignores any other what value.
	 */
	private static final int PROGRESS = 0xDEADBEEF;
	/**
	 * mCancelled set to true makes the next Handler tick stop rescheduling itself, which ends the
	 * mark loop.
	 */
	protected boolean mCancelled, mCancelled2;
	/**
	 * Tick counter for the mark loop. It starts at 2, so the first tick sees 3 and animates mark3.
	 */
	protected int mProgress = 2;
	/**
	 * Three indices into Utils.arrQuizesProperties, one per panel. They are set only on the first
	 * build, so onRestart redraws the same categories.
	 */
	private int[] arrRandom;
	private AudioManager audio;
	KeyEvent eventTmp;
	AlertDialog alertBack;
	
	SoundEngine soundEngine;
	LinearLayout layoutAd;
	Utils utils;
	AdLayout adView;
	
	/**
	 * Screen size in pixels, read in onCreate2. Every size choice below keys off it; width above
	 * 720, or the Kindle Fire flag, selects the tablet sizes.
	 */
	int width;
	int height;
	
	/**
	 * Opens a store listing through an ACTION_VIEW intent with a market URI.
	 */
	private View.OnClickListener btnAd = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id=com.melviria.bubbleshooter"));
			startActivity(intent);
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before any content view is set, and onCreate2
		// sets the content view, so these calls run first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,     
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        onCreate2(true);
	}
	
	/**
	 * Builds the whole screen. firstBuild is true only from onCreate: then the helpers are
	 * created, three categories are drawn and the animation starts. With false, as from
	 * onRestart, the layout is rebuilt from the same arrRandom, so the same three categories are
	 * shown again.
	 */
	public void onCreate2(boolean firstBuild) {
		try {
			WindowManager wm = (WindowManager) this
			.getSystemService(WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			width = display.getWidth();
			height = display.getHeight();
			
			Utils.onActivityCreateSetTheme(this);
			
			// Picks the tablet or phone layout. The same test is repeated in onDestroy so that the
			// root id it unbinds belongs to the layout inflated here.
			if(width > 720 || Utils.isKindleFire == true) {
			setContentView(R.layout.bbqcategory_tab);
			}
			else {
				setContentView(R.layout.bbqcategory_phone);
			}
			
			// Only these three package ids turn on the ad slot; for any other id layoutAd is left
			// empty.
			if (Utils.packageID.equalsIgnoreCase("french")
					|| Utils.packageID.equalsIgnoreCase("usa")
					|| Utils.packageID.equalsIgnoreCase("germany")) {
				Utils.flagAdMob = true;
			} else {
				Utils.flagAdMob = false;
			}
			
			if(firstBuild == true) {
				utils = new Utils();
				soundEngine = Utils.soundEngine;
				audio = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
				
				// Reuses the shared category list when it still has at least three entries. A list
				// of 0 to 2 entries, for example after earlier rounds removed played categories,
				// is cleared and reloaded from the quiz contents before three indices are drawn.
				if (Utils.arrQuizesProperties != null && Utils.arrQuizesProperties.size() > 2) {
					arrRandom = utils.randomNumbers(3, Utils.arrQuizesProperties.size());
				}
				else {
					if (Utils.arrQuizesProperties != null) {
						Utils.arrQuizesProperties.clear();
					}

					Utils.arrQuizesProperties = utils.readQuizContents(this, Utils.packageID);
					arrRandom = utils.randomNumbers(3, Utils.arrQuizesProperties.size());
				}
			}
	        
			layoutAd = (LinearLayout) findViewById(R.id.admob);
			if (Utils.flagAdMob) {
				ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
				NetworkInfo networkInfoWiFI = cm
						.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				NetworkInfo networkInfoMobile = cm
						.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				// An ad is requested only with a live Wi-Fi or mobile connection; otherwise a
				// static banner image fills the slot. A radio the device lacks is null.
				if ((networkInfoWiFI != null && networkInfoWiFI.isConnected())
						|| (networkInfoMobile != null && networkInfoMobile.isConnected())) {
					// Caches the ad configuration for 1000*60*5 = 300000 ms, that is, five
					// minutes.
					AdWhirlManager.setConfigExpireTimeout(1000 * 60 * 5);
					AdWhirlTargeting.setTestMode(false);
					AdWhirlLayout adWhirlLayout = new AdWhirlLayout(this,
							"YOUR_ADWHIRL_SDK_KEY");
					adWhirlLayout.setAdWhirlInterface(this);
					RelativeLayout.LayoutParams adWhirlLayoutParams = new RelativeLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					adWhirlLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
					layoutAd.addView(adWhirlLayout, adWhirlLayoutParams);

				}
				else {
					ImageView imageView = new ImageView(this);
					imageView.setImageResource(R.drawable.banner);
					layoutAd.addView(imageView);
				}
				
			}
			
			TextView tvRound = (TextView)findViewById(R.id.round);
			// With countRound 3 this shows the lblRound text followed by " 3/5".
			tvRound.setText(getResources().getString(R.string.lblRound) + " " + Utils.countRound + "/5");
			if(width > 720 || Utils.isKindleFire == true) {
			    tvRound.setTextSize(35f);
		        }
		    else {
		    	tvRound.setTextSize(23f);
			}
			
			ViewGroup btn1_layout = (ViewGroup)findViewById(R.id.btn1_layout);
			ViewGroup btn2_layout = (ViewGroup)findViewById(R.id.btn2_layout);
			ViewGroup btn3_layout = (ViewGroup)findViewById(R.id.btn3_layout);
		    
		    // Each panel index 0 to 2 is mapped through arrRandom to its category in
		    // Utils.arrQuizesProperties.
		    TextView pckgName1 = new TextView(this);
		    packageName(pckgName1, 0);
		    
		    TextView pckgName2 = new TextView(this);
		    packageName(pckgName2, 1);
		    
		    TextView pckgName3 = new TextView(this);
		    packageName(pckgName3, 2);
		    
		    RotateAnimation ranim = (RotateAnimation) AnimationUtils.loadAnimation(this, R.anim.myanimprice);
			ranim.setFillAfter(true);
		    
		    TextView pckgPlay1 = new TextView(this);
		    packagePlayTextView(pckgPlay1);
		    
		    TextView pckgPlay2 = new TextView(this);
		    packagePlayTextView(pckgPlay2);
		    
		    TextView pckgPlay3 = new TextView(this);
		    packagePlayTextView(pckgPlay3);
		    
		    LinearLayout linLayPlay1 = new LinearLayout(this);
		    linLayoutPlay(linLayPlay1, pckgPlay1);
		    
		    LinearLayout linLayPlay2 = new LinearLayout(this);
		    linLayoutPlay(linLayPlay2, pckgPlay2);
		    
		    LinearLayout linLayPlay3 = new LinearLayout(this);
		    linLayoutPlay(linLayPlay3, pckgPlay3);
		    
		    ScrollView sv1 = new ScrollView(this);
		    sv1.setScrollbarFadingEnabled(false);
		    
		    TextView pckgDscr1 = new TextView(this);
		    packageDescriprion(pckgDscr1, 0);
		    sv1.addView(pckgDscr1);
		    
		    ScrollView sv2 = new ScrollView(this);
		    sv2.setScrollbarFadingEnabled(false);
		    
		    TextView pckgDscr2 = new TextView(this);
		    packageDescriprion(pckgDscr2, 1);
		    sv2.addView(pckgDscr2);
		    
		    ScrollView sv3 = new ScrollView(this);
		    sv3.setScrollbarFadingEnabled(false);
		    
		    TextView pckgDscr3 = new TextView(this);
		    packageDescriprion(pckgDscr3, 2);
		    sv3.addView(pckgDscr3);
		    
		    TextView pckgQuestionCount1 = new TextView(this);
		    packageQuestionCount(pckgQuestionCount1, 0);
		    
		    TextView pckgQuestionCount2 = new TextView(this);
		    packageQuestionCount(pckgQuestionCount2, 1);
		    
		    TextView pckgQuestionCount3 = new TextView(this);
		    packageQuestionCount(pckgQuestionCount3, 2);

		    // Each logo is read by initBitmap and scaled to a square by getImgYes; a failed scale
		    // leaves the drawable null.
		    ImageView imageView1 = new ImageView(this);
		    imageView1.setImageDrawable(getImgYes(initBitmap(0)));
		    imageView1.setScaleType(ScaleType.CENTER);
		    imageView1.setPadding(5, 10, 10, 5);
		    
		    ImageView imageView2 = new ImageView(this);
		    imageView2.setImageDrawable(getImgYes(initBitmap(1)));
		    imageView2.setScaleType(ScaleType.CENTER);
		    imageView2.setPadding(5, 10, 10, 5);
		    
		    ImageView imageView3 = new ImageView(this);
		    imageView3.setImageDrawable(getImgYes(initBitmap(2)));
		    imageView3.setScaleType(ScaleType.CENTER);
			imageView3.setPadding(5, 10, 10, 5);
	    
		    // Each base row is the whole tappable panel. btnListenerN handles a tap anywhere in
		    // row N, and the row also receives the theme background and its size.
		    LinearLayout linLayBase1 = new LinearLayout(this);
		    LinearLayout linLayBase2 = new LinearLayout(this);
		    LinearLayout linLayBase3 = new LinearLayout(this);
		    linLayoutBase(linLayBase1, btnListener1);
		    linLayoutBase(linLayBase2, btnListener2);
		    linLayoutBase(linLayBase3, btnListener3);
		    
		    LinearLayout linLay_txt1 = new LinearLayout(this);
		    linLayoutText(linLay_txt1, pckgName1, sv1);
		    
		    LinearLayout linLay_txt2 = new LinearLayout(this);
		    linLayoutText(linLay_txt2, pckgName2, sv2);
		    
		    LinearLayout linLay_txt3 = new LinearLayout(this);
		    linLayoutText(linLay_txt3, pckgName3, sv3);
		    
		    LinearLayout linLayoutImg1 = new LinearLayout(this);
		    linLayoutImg1.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		    linLayImg(linLayoutImg1, imageView1, pckgQuestionCount1);
		    
		    LinearLayout linLayoutImg2 = new LinearLayout(this);
		    linLayoutImg2.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		    linLayImg(linLayoutImg2, imageView2, pckgQuestionCount2);
		    
		    LinearLayout linLayoutImg3 = new LinearLayout(this);
		    linLayoutImg3.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		    linLayImg(linLayoutImg3, imageView3, pckgQuestionCount3);

		    // Children are added left to right: the logo column with the question count, the title
		    // and description column, and the Play label.
		    linLayBase1.addView(linLayoutImg1);
		    linLayBase1.addView(linLay_txt1);
		    linLayBase1.addView(linLayPlay1);
		    
		    linLayBase2.addView(linLayoutImg2);
		    linLayBase2.addView(linLay_txt2);
		    linLayBase2.addView(linLayPlay2);
		    
		    linLayBase3.addView(linLayoutImg3);
		    linLayBase3.addView(linLay_txt3);
		    linLayBase3.addView(linLayPlay3);
		    
		    btn1_layout.addView(linLayBase1);
		    btn2_layout.addView(linLayBase2);
		    btn3_layout.addView(linLayBase3);
		    
		    Button btn4 = (Button)findViewById(R.id.button4);
		    // On a 720 x 1280 screen the home button is 720*4/11 = 261 px wide and 1280/11 = 116
		    // px high, after integer division.
		    btn4.setWidth(width * 4/ 11);
		    btn4.setHeight(height / 11);
		    
		    if(width > 720 || Utils.isKindleFire == true) {
		    	btn4.setTextSize(23f);
		        }
		    btn4.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {	
					// Stops the mark loop before leaving, so no tick touches the views of a
					// finishing screen.
					mCancelled2 = true;
					mCancelled = true;
					
					// Resets the shared game counters so the next game started from BBQHome begins
					// at round 1 with zero score.
					Utils.countAnswers = 0;
					Utils.countQuestion = 0;
					Utils.countQuestionXML = 0;
					Utils.countRound = 1;
					Utils.scoreTxt = 0;
					Utils.scoreTxtRound = 0;
					Utils.id = 0;

					if (Utils.soundOnOff == 0) {
						try {
							soundEngine.playSound_bounce();
						} catch (Exception e) {
						}
					}
					
					Intent intent = new Intent(BBQCategoryKindle.this, BBQHome.class);
					startActivity(intent);
					finish();
				}
			});
		    
		    mark1 = (ImageView)findViewById(R.id.mark1);
			mark2 = (ImageView)findViewById(R.id.mark2);
			mark3 = (ImageView)findViewById(R.id.mark3);
			mark4 = (ImageView)findViewById(R.id.mark4);
			
			// Chooses one set of four mark images per theme value; any value not listed falls back
			// to the classic set.
			if(Utils.themeActual == 5) {
				mark1.setImageResource(R.drawable.spring_question_mark);
			    mark2.setImageResource(R.drawable.spring_question_mark1);
			    mark3.setImageResource(R.drawable.spring_question_mark2);
			    mark4.setImageResource(R.drawable.spring_question_mark3);
			}
			else if (Utils.themeActual == 6) {
				mark1.setImageResource(R.drawable.christmas_question_mark1);
			    mark2.setImageResource(R.drawable.christmas_question_mark2);
			    mark3.setImageResource(R.drawable.christmas_question_mark3);
			    mark4.setImageResource(R.drawable.christmas_question_mark4);
			}
			else if (Utils.themeActual == 4) {
				mark1.setImageResource(R.drawable.patrick_question_mark);
			    mark2.setImageResource(R.drawable.patrick_question_mark1);
			    mark3.setImageResource(R.drawable.patrick_question_mark2);
			    mark4.setImageResource(R.drawable.patrick_question_mark3);
			}
			else if (Utils.themeActual == 3) {
				mark1.setImageResource(R.drawable.ornament_question_mark);
			    mark2.setImageResource(R.drawable.ornament_question_mark1);
			    mark3.setImageResource(R.drawable.ornament_question_mark2);
			    mark4.setImageResource(R.drawable.ornament_question_mark3);
			}
			else if (Utils.themeActual == 2) {
				mark1.setImageResource(R.drawable.notebook_question_mark);
			    mark2.setImageResource(R.drawable.notebook_question_mark1);
			    mark3.setImageResource(R.drawable.notebook_question_mark2);
			    mark4.setImageResource(R.drawable.notebook_question_mark3);
			}
			else if (Utils.themeActual == 1) {
				mark1.setImageResource(R.drawable.valentine_question_mark);
			    mark2.setImageResource(R.drawable.valentine_question_mark1);
			    mark3.setImageResource(R.drawable.valentine_question_mark2);
			    mark4.setImageResource(R.drawable.valentine_question_mark3);
			}
			else if (Utils.themeActual == 8) {
				mark1.setImageResource(R.drawable.summer_question_mark);
			    mark2.setImageResource(R.drawable.summer_question_mark1);
			    mark3.setImageResource(R.drawable.summer_question_mark2);
			    mark4.setImageResource(R.drawable.summer_question_mark3);
			}
			else {
				mark1.setImageResource(R.drawable.classic_question_mark);
			    mark2.setImageResource(R.drawable.classic_question_mark1);
			    mark3.setImageResource(R.drawable.classic_question_mark2);
			    mark4.setImageResource(R.drawable.classic_question_mark3);
			}
			
			// The animations are rebuilt on every build, so after onRestart the loop uses fresh
			// objects bound to the new views.
			alphaDown1 = new AlphaAnimation(0.7f, 0.0f);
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
			
			// Left and top padding shift each mark inside its view to a random offset. It asks for
			// five values per axis and uses the first four; the upper bound is the screen size
			// minus 50.
			int[] arrRandom1 = utils.randomNumbers(5,width - 50);
			int[] arrRandom2 = utils.randomNumbers(5,height - 50);
			
			mark1.setPadding(arrRandom1[0],arrRandom2[0], 5, 5);
			mark2.setPadding(arrRandom1[1],arrRandom2[1], 5, 5);
			mark3.setPadding(arrRandom1[2],arrRandom2[2], 5, 5);
			mark4.setPadding(arrRandom1[3],arrRandom2[3], 5, 5);
			
			// Clears the stop flag, but the first PROGRESS message is posted only on the first
			// build. A rebuild from onRestart relies on the loop that is already running.
			mCancelled = false;
			if(firstBuild == true) {
			mHandler.sendMessage(mHandler.obtainMessage(PROGRESS));
			}
			
			mCancelled2 = false;
		}
		catch (Exception e) {
			e.printStackTrace();
			
			Intent intent = new Intent(BBQCategoryKindle.this, BBQLoading.class);
			startActivity(intent);
			finish();
			
		}

	}
	
	@Override
	public void adWhirlGeneric() {
	        // Only logs the callback; no custom ad is shown.
	        Log.e("AdWhirl SDK", "In adWhirlGeneric()");
	}
	
	@Override
	protected void onDestroy() {
	super.onDestroy();
		// Stops the mark loop of a screen the system closes, as on rotation.
		mCancelled = true;

		if (adView != null) {
			adView.destroy();
		}
	
		// Uses the same tablet test as onCreate2 so the root id matches the layout that was set.
		if(width > 720 || Utils.isKindleFire == true) {
        Utils.unbindDrawables(findViewById(R.id.bbqcategory_tab));
	    }
	    else {
	    	Utils.unbindDrawables(findViewById(R.id.bbqcategory_phone));
		}
		System.gc();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		try {
			// Ends the analytics session when the screen stops; any error from the library is
			// ignored.
			FlurryAgent.onEndSession(this);
		} catch (Exception e) {
		}
		
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		try {
			// setContentView replaces the old view tree, so the panels are rebuilt rather than
			// added twice, and arrRandom keeps the same three categories.
			onCreate2(false);
		} catch (Exception e) {}
		
	}

	/**
	 * Panel 1 listener. It stops the mark loop, plays the tap sound when soundOnOff is 0, stores
	 * the chosen category's id and title in Utils, then starts the question load. The other two
	 * listeners differ only in the arrRandom index.
	 */
	private View.OnClickListener btnListener1 = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			Utils.flagPlay = false;
			mCancelled2 = true;
			mCancelled = true;
			
			if (Utils.soundOnOff == 0) {
				try {
					soundEngine.playSound_bounce();
				} catch (Exception e) {
				}
			}
			
			// Starts the question position at 0 for the newly chosen category.
			Utils.countQuestionXML = 0;
			Utils.id = Utils.arrQuizesProperties.get(arrRandom[0]).getId();
			Utils.categoryTitle = Utils.arrQuizesProperties.get(arrRandom[0]).getTitle();
			
			// A new task instance is needed for each tap, because an AsyncTask can run only once.
			new SelectDataTask().execute();
			}
		};
	
	private View.OnClickListener btnListener2 = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			Utils.flagPlay = false;
			mCancelled2 = true;
			mCancelled = true;
			
			if (Utils.soundOnOff == 0) {
				try {
					soundEngine.playSound_bounce();
				} catch (Exception e) {
				}
			}
			
			Utils.countQuestionXML = 0;
			// Panel 2 uses arrRandom[1].
			Utils.id = Utils.arrQuizesProperties.get(arrRandom[1]).getId();
			Utils.categoryTitle = Utils.arrQuizesProperties.get(arrRandom[1]).getTitle();

			new SelectDataTask().execute();
		}
	};
	private View.OnClickListener btnListener3 = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			Utils.flagPlay = false;
			mCancelled2 = true;
			mCancelled = true;
			
			if (Utils.soundOnOff == 0) {
				try {
					soundEngine.playSound_bounce();
				} catch (Exception e) {
				}
			}
			
			Utils.countQuestionXML = 0;
			// Panel 3 uses arrRandom[2].
			Utils.id = Utils.arrQuizesProperties.get(arrRandom[2]).getId();
			Utils.categoryTitle = Utils.arrQuizesProperties.get(arrRandom[2]).getTitle();

			new SelectDataTask().execute();
		}
	};
	
	// Periodically fades the question-mark images in and out at random positions.
	protected Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Each PROGRESS tick advances mProgress and toggles one mark, then posts the next
			// tick.
			if (msg.what == PROGRESS) {
				if (!mCancelled) {
					mProgress++;
					// The checks are tried in the order 4, 3, 2, 1, so one number picks one mark.
					// From 3: 3 gives mark3, 4 gives mark4, 5 gives mark1, 6 gives mark3, 7 gives
					// mark1, 8 gives mark4, 9 gives mark3, 10 gives mark2. mark2 runs only on even
					// ticks not divisible by 4 or 3.
					if(mProgress % 4 == 0) {	
						int[] arrRandom1,arrRandom2;
						// A new random spot is drawn on every tick, but only a fade-in applies it;
						// a fade-out leaves the mark where it was.
						arrRandom1 = utils.randomNumbers(1,width - 50);
						arrRandom2 = utils.randomNumbers(1,height - 50);
						    if(markVisible4 == false) {
						    	mark4.setPadding(arrRandom1[0], arrRandom2[0], 5, 5);
				                mark4.startAnimation(alphaUp4);
				                markVisible4 = true;
						    }
						    else {
						    	mark4.startAnimation(alphaDown4);
						    	markVisible4 = false;
						    }
					}
					else if(mProgress % 3 == 0) {
						int[] arrRandom1,arrRandom2;
						arrRandom1 = utils.randomNumbers(1,width - 50);
						arrRandom2 = utils.randomNumbers(1,height - 50);
					    if(markVisible3 == false) {
					    	mark3.setPadding(arrRandom1[0], arrRandom2[0], 5, 5);
			                mark3.startAnimation(alphaUp3);
			                markVisible3 = true;
					    }
					    else {
					    	mark3.startAnimation(alphaDown3);
					    	markVisible3 = false;
					    }
					}
					else if(mProgress % 2 == 0) {
						int[] arrRandom1,arrRandom2;
						arrRandom1 = utils.randomNumbers(1,width - 50);
						arrRandom2 = utils.randomNumbers(1,height - 50);
						if(markVisible2 == false) {
							mark2.setPadding(arrRandom1[0], arrRandom2[0], 5, 5);
			                mark2.startAnimation(alphaUp2);
			                markVisible2 = true;
					    }
					    else {
					    	mark2.startAnimation(alphaDown2);
					    	markVisible2 = false;
					    }
					}
					else if(mProgress % 1 == 0) {
						int[] arrRandom1,arrRandom2;
						arrRandom1 = utils.randomNumbers(1,width - 50);
						arrRandom2 = utils.randomNumbers(1,height - 50);
						if(markVisible1 == false) {
							mark1.setPadding(arrRandom1[0], arrRandom2[0], 5, 5);
			                mark1.startAnimation(alphaUp1);
			                markVisible1 = true;
					    }
					    else {
					    	mark1.startAnimation(alphaDown1);
					    	markVisible1 = false;
					    }
					}
					// Schedules the next tick in 300 ms. A tick that arrives with mCancelled set
					// posts nothing, which ends the loop.
					sendMessageDelayed(obtainMessage(PROGRESS), 300);
				}
			}
		}
	};
	
	boolean res = false; 
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = false;
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			eventTmp = event;
			yesNoDialogBack();
		}
		else if (keyCode == KeyEvent.KEYCODE_ESCAPE) {
			mCancelled = true;
			mCancelled2 = true;
			
			Intent intent = new Intent(this, BBQHome.class);
			startActivity(intent);
			finish();
		}
		else if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP) || (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN))  {
			// Raises or lowers STREAM_MUSIC by one step and shows the system volume panel.
			audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, keyCode == KeyEvent.KEYCODE_VOLUME_UP ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
			res = true;

		}
		
		return res;
	}
	
	private void yesNoDialogBack() {
		// Inflates the custom two-button layout. Button02345 only closes the dialog; Button023456
		// resets the game and leaves.
		View textEntryView = LayoutInflater.from(this).inflate(R.layout.dialog, null);
		Button but = (Button)textEntryView.findViewById(R.id.Button02345);
		Button but2 = (Button)textEntryView.findViewById(R.id.Button023456);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		// Not cancelable, so the dialog closes only through one of its two buttons.
		alertDialogBuilder.setView(textEntryView).setCancelable(false);
		alertBack = alertDialogBuilder.create();
		alertBack.show();
		
		but.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (Utils.soundOnOff == 0) {
					try {
						soundEngine.playSound_bounce();
					} catch (Exception e) {
					}
				}
				
				try {
					alertBack.dismiss();
				} catch (Exception e) {}
				
				// BUTTON_MODE is not BACK, ESCAPE or a volume key, so this call changes nothing
				// and the button only closes the dialog.
				onKeyDown(KeyEvent.KEYCODE_BUTTON_MODE, null);
			}
		});
		but2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (Utils.soundOnOff == 0) {
					try {
						soundEngine.playSound_bounce();
					} catch (Exception e) {
					}
				}
				
				try {
					alertBack.dismiss();
				} catch (Exception e) {}
				
				// Resets the shared round and score counters, the same reset the home button does,
				// before going to BBQHome through the ESCAPE branch.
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
	
	/**
	 * Scales a logo to a square whose side depends on the screen width. Integer division happens
	 * before the value is stored in phoneSize. Widths under 290 use width/8; widths from 381 to
	 * 699 use width/4; all other widths use width/5.
	 */
	private BitmapDrawable getImgYes(Bitmap bitmap) {
		BitmapDrawable drawable = null;
		double phoneSize;
		
		// For example, width 240 gives 30 px, width 480 gives 120 px and width 800 gives 160 px.
		// Widths 290 to 380, and exactly 700, fall to the last branch.
		if (width < 290) {
			phoneSize = width / 8;
		} else if (width > 380 && width < 700){
			phoneSize = width / 4;
		}
		else if(width > 700){
			phoneSize = width / 5;
		}
		 else{
			phoneSize = width / 5;
		}
		try {

			 // These locals hide the screen-size fields from here on; they hold the source
			 // bitmap's size.
			 int width = bitmap.getWidth();
		     int height = bitmap.getHeight();
		     int newWidth = (int) phoneSize;
		     int newHeight = (int) phoneSize;

		     // calculate the scale
		     float scaleWidth = ((float) newWidth) / width;
		     // The two axes are scaled separately, so the aspect ratio is not kept. A 240 x 200
		     // logo scaled to 120 px uses factors 0.5 and 0.6.
		     float scaleHeight = ((float) newHeight) / height;

		     // createa matrix for the manipulation
		     Matrix matrix = new Matrix();
		     // resize the bit map
		     matrix.postScale(scaleWidth, scaleHeight);

		     // recreate the new Bitmap
		     Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
		                   width, height, matrix, true);
		     
		     // Any failure, such as a null bitmap, skips this line, and the method returns a null
		     // drawable.
		     drawable = new BitmapDrawable(resizedBitmap);
		    		
		} catch (Exception e) {
		}
		
		return drawable;
	}
	
	private void linLayImg(LinearLayout linLayoutImg, ImageView imageView, TextView pckgQuestionCount) {
		try {
			// Clears old children first, so the logo and count are never added twice to the same
			// column.
			linLayoutImg.removeAllViews();
		}
		catch (Exception e) {
		}
		linLayoutImg.setOrientation(LinearLayout.VERTICAL);
	    linLayoutImg.setGravity(Gravity.CENTER_HORIZONTAL);
	    
	    try {
	    	linLayoutImg.addView(imageView);
			linLayoutImg.addView(pckgQuestionCount);
		} catch (Exception e) {
			e.printStackTrace();
		}
		linLayoutImg.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}
	
	private void linLayoutBase(LinearLayout linearLayout, View.OnClickListener btnListener) {
		linearLayout.setBaselineAligned(false);
	    // Sets the panel height by width class. For a 480 x 800 screen: 480*13/14 = 445 px wide
	    // and 800*2/10 = 160 px high. Widths 290 to 380 use height*2/9, and widths under 290 use
	    // height*2/8.
	    if (width < 290) {
	    	linearLayout.setLayoutParams(new LinearLayout.LayoutParams(width * 13/14, height * 2/8));
		} else if (width > 380){
			linearLayout.setLayoutParams(new LinearLayout.LayoutParams(width * 13/14, height * 2/10));
		}
		 else{
			linearLayout.setLayoutParams(new LinearLayout.LayoutParams(width * 13/14, height * 2/9));
		}
	    linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		linearLayout.setGravity(Gravity.LEFT);
		linearLayout.setOnClickListener(btnListener);
		
		layoutBackground(linearLayout);
	}
	
	private void linLayoutText(LinearLayout linearLayout, TextView pckgName, ScrollView pckgDscr) {
		linearLayout.setOrientation(LinearLayout.VERTICAL);
	    linearLayout.setGravity(Gravity.LEFT);
	    linearLayout.addView(pckgName);
	    linearLayout.setPadding(0, 5, 0, 0);
	    linearLayout.addView(pckgDscr);
	    // The text column gets half of the panel width; with width 480 that is 480*13/14/2 = 222
	    // px.
	    linearLayout.setLayoutParams(new ViewGroup.LayoutParams(width * 13/14/2, LayoutParams.WRAP_CONTENT));
	}
	
	private void linLayoutPlay(LinearLayout linearLayout, TextView pckgPlay) {
		linearLayout.setOrientation(LinearLayout.VERTICAL);
	    linearLayout.setGravity(Gravity.RIGHT);
	    linearLayout.addView(pckgPlay);
	    // The Play column fills whatever space the logo and text columns leave, with its label
	    // aligned right.
	    linearLayout.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	private void packageName(TextView pckgName, int i) {
		pckgName.setText(Utils.arrQuizesProperties.get(arrRandom[i]).getTitle());
		
	    // Phones use 15 sp titles, and tablets or Kindle Fire use 25 sp.
	    if (width <= 720 && !Utils.isKindleFire) {
			pckgName.setTextSize(15f);
		} else {
			pckgName.setTextSize(25f);
		}
	    
	    pckgName.setTypeface(null, Typeface.BOLD);
	    pckgName.setTextColor(Color.WHITE);
	    pckgName.setShadowLayer(1, 1, 1, Color.BLACK);
	}
	
	private void packageDescriprion(TextView pckgDscr, int i) {
		String desc = Utils.arrQuizesProperties.get(arrRandom[i]).getDescription();
		pckgDscr.setText(desc);
		
	    // Widths under 290 get 12 sp, phone widths 381 to 720 get 10 sp, phone widths 290 to 380
	    // get 11 sp, and tablets get 16 sp.
	    if (width < 290) {
	    	pckgDscr.setTextSize(12f);
		} 
	    else if (width <= 720 && !Utils.isKindleFire) {
			
	    	if (width > 380){
				pckgDscr.setTextSize(10f);
			} 
			else {
				pckgDscr.setTextSize(11f);
			}
		}
	    else {
	    	pckgDscr.setTextSize(16f);
		}
	    pckgDscr.setTextColor(Color.WHITE);
	    pckgDscr.setShadowLayer(1, 1, 1, Color.BLACK);
	    
	}
	
	private void packageQuestionCount(TextView pckgQuiestionCount, int i) {
		// Shows the lblQuestion text, a space and the category's question count, for example the
		// label followed by " 20".
		pckgQuiestionCount.setText(getResources().getString(R.string.lblQuestion) + " " + Utils.arrQuizesProperties.get(arrRandom[i]).getQuestCount());
		if (width <= 720 && !Utils.isKindleFire) {
			pckgQuiestionCount.setTextSize(8f);
		} else {
			pckgQuiestionCount.setTextSize(12f);
		}
		pckgQuiestionCount.setTextColor(Color.WHITE);
		pckgQuiestionCount.setShadowLayer(1, 1, 1, Color.BLACK);
		pckgQuiestionCount.setGravity(Gravity.CENTER_HORIZONTAL);
	}
	
	private void packagePlayTextView(TextView pckgPlay) {
		// Loads a separate rotate animation for each label, so the three labels do not share one
		// animation instance.
		RotateAnimation ranim = (RotateAnimation) AnimationUtils.loadAnimation(this, R.anim.myanimprice);
		ranim.setFillAfter(true);
		pckgPlay.setAnimation(ranim);
	    
	    pckgPlay.setTypeface(null, Typeface.BOLD);
	    pckgPlay.setTextColor(Color.WHITE);
	    pckgPlay.setShadowLayer(1, 1, 1, Color.BLACK);
	    pckgPlay.setGravity(Gravity.CENTER_VERTICAL);
	    pckgPlay.setText(R.string.lbl_play);
	    
	    if (width > 720 || Utils.isKindleFire == true) {
			pckgPlay.setTextSize(18f);
		}
	}

	/**
	 * Maps each theme value to a panel background, with the same value set and fallback as the
	 * mark images in onCreate2.
	 */
	private void layoutBackground(LinearLayout linLayoutBase) {
		if (Utils.themeActual == 5) {
			linLayoutBase.setBackgroundResource(R.drawable.button_spring);
		} else if (Utils.themeActual == 6) {
			linLayoutBase.setBackgroundResource(R.drawable.button_christmas);
		} else if (Utils.themeActual == 4) {
			linLayoutBase.setBackgroundResource(R.drawable.button_patrick);
		} else if (Utils.themeActual == 3) {
			linLayoutBase.setBackgroundResource(R.drawable.button_ornament);
		} else if (Utils.themeActual == 2) {
			linLayoutBase.setBackgroundResource(R.drawable.button_notebook);
		} else if (Utils.themeActual == 1) {
			linLayoutBase.setBackgroundResource(R.drawable.button_valentine);
		} else if (Utils.themeActual == 8) {
			linLayoutBase.setBackgroundResource(R.drawable.button_summer);
		} else {
			linLayoutBase.setBackgroundResource(R.drawable.button_classic);
		}
	}
	
	// Loads the quiz logo from the assets, falling back to external or internal storage.
	private Bitmap initBitmap(int i) throws IOException {
		AssetManager amanager = null;
		InputStream is = null;
		
		boolean isDataInAssets = false;
		
		try {
			// Looks for the logo under packageID/quizes/<id>/<logo> in the assets; if opening
			// fails, the storage lookup below is tried.
			amanager = getResources().getAssets();
			is = amanager.open(Utils.packageID + "/quizes/" + Integer.toString(Utils.arrQuizesProperties.get(arrRandom[i]).getId())+ "/"
					+ Utils.arrQuizesProperties.get(arrRandom[i]).getLogo());
			
			isDataInAssets = true;

		} catch (Exception e) {
		}
		
		if (!isDataInAssets) {
			try {
				File fileIntenal = null;
				
				// Chooses between external storage and the app's files directory, based on the
				// value returned by Utils.SDcardState, using the same relative quiz path.
				if (Utils.SDcardState() == 2) {
					
					fileIntenal = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.melviria.bbq.usa/files/", Utils.packageID + "/quizes/"
							+ Integer.toString(Utils.arrQuizesProperties.get(arrRandom[i]).getId())+ "/"
							+ Utils.arrQuizesProperties.get(arrRandom[i]).getLogo());
				} else {
				
					fileIntenal = new File(getFilesDir() + "/Android/data/com.melviria.bbq.usa/files/"+Utils.packageID + "/quizes/"
							+ Integer.toString(Utils.arrQuizesProperties.get(arrRandom[i]).getId())+ "/"
							+ Utils.arrQuizesProperties.get(arrRandom[i]).getLogo());
				}
				if (fileIntenal.exists()) {
					try {
						is = new FileInputStream(fileIntenal);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Decodes whichever stream was opened, from the assets or from a file. If neither lookup
		// opened a stream, is is still null here.
		Bitmap bitmap = BitmapFactory.decodeStream(is);
		
		is.close();
		
		return bitmap;
	}
	
	/**
	 * Loads the chosen category's questions off the main thread while a blocking dialog is shown.
	 * It then starts BBQPlay and closes this screen.
	 */
	private class SelectDataTask extends AsyncTask<String, Void, String> {
	    private final ProgressDialog dialog = new ProgressDialog(BBQCategoryKindle.this);

		@Override
		protected void onPreExecute() {
			// Not cancelable, so the user cannot get back to the panels while the questions load.
			dialog.setCancelable(false);
			dialog.setMessage("Loading...");
			dialog.show();	
		}

		@Override
		protected String doInBackground(String... args) {
			// Clears the previous question list before it is replaced with the one read for
			// Utils.id and Utils.packageID.
			if (BBQPlay.arrQQP != null) {
				BBQPlay.arrQQP.clear();
			}
			BBQPlay.arrQQP = utils.readQuizQuestion(BBQCategoryKindle.this, Utils.id, Utils.packageID);
			
			return "";
		}

		@Override
		protected void onPostExecute(final String result) {
			 // Removes the chosen category from the shared list. This is why a later round offers
			 // other categories, and why onCreate2 reloads the list once fewer than three entries
			 // remain.
			 for (int i = 0; i < Utils.arrQuizesProperties.size(); i++) {
		            if (Utils.id == Utils.arrQuizesProperties.get(i).getId()) {
		            		Utils.arrQuizesProperties.remove(i);
		            	}
		        }
			 
			// Starts BBQPlay before finishing this screen; the loading dialog is dismissed
			// afterwards, and any error from dismissing it is ignored.
			Intent intent = new Intent(BBQCategoryKindle.this, BBQPlay.class);
			startActivity(intent);
			BBQCategoryKindle.this.finish();
			
			 try {
		            if (dialog.isShowing()) {
		                dialog.dismiss();
	                }        
		        } catch (final Exception e) {
		        }
		    }
	}
	
	/**
	 * Adds a 600x90 banner ad view that fills the admob slot and requests an ad with default
	 * targeting; onDestroy destroys this view when it is set.
	 */
	private void showAmazonAd() {
		adView = new AdLayout(this, AdLayout.AdSize.AD_SIZE_600x90);
		LinearLayout layout = (LinearLayout) findViewById(R.id.admob);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		layout.addView(adView, lp);
		adView.loadAd(new AdTargetingOptions());
	}
	
}
