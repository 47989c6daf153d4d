/*
 * Runs the splash screen that builds the list of question packs and their icon bitmaps before the
 * home screen opens. onCreate draws a themed logo, starts a Handler loop that fades four question
 * marks in and out, and, when a network is connected, runs SelectDataTask; without one it offers a
 * dialog. SelectDataTask fills BBQPackage.listPackage from the server or from the JSON cached in
 * preferences, starts SelectDataTask2, and opens BBQHome. SelectDataTask2 downloads icons when the
 * 12-hour window has passed, scales each into BBQPackage.listPackageBitmap through getImg, records
 * the load time and finishes this activity. The flags loadingStarted, loadingComplete and
 * mCancelled tie the tasks, the animation loop and onRestart together.
 */
package com.melviria.bbq;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.amazon.device.ads.AdRegistration;
import com.melviria.bbq.usa.google.R;
import com.melviria.bbq.utils.Utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BBQLoading extends Activity {

	/**
	 * Screen size in pixels, read once in onCreate; it sizes the logo box and the icons, and
	 * bounds the random positions of the marks.
	 */
	int width, height;
	/**
	 * Static and reassigned by onCreate and both tasks, so every reader gets this activity's
	 * private preferences, which hold "loadimg", "loadData" and "writeSD".
	 */
	public static SharedPreferences preferences;
	boolean wifiInfoTemp, mobileInfoTemp;
	/**
	 * Whether each mark is currently faded in; the handler flips one of them per tick to choose
	 * between fading up and fading down.
	 */
	private boolean markShown1 = false, markShown2 = false, markShown3 = false, markShown4 = false;
	private ImageView mark1, mark2, mark3, mark4;
	private AlphaAnimation alphaUp1, alphaDown1, alphaUp2, alphaDown2, alphaUp3, alphaDown3, alphaUp4, alphaDown4;
	/**
	 * True when the cached catalogue holds a pack id without "usa"; it makes both tasks download
	 * again regardless of the time since the last load.
	 */
	public boolean isVersionWrong;
	/**
	 * The what-code of the animation messages; handleMessage ignores any other code.
	 */
	private static final int PROGRESS = 0xDEADBEEF;
	/**
	 * Once true, handleMessage stops rescheduling, so the mark animation ends after the tick that
	 * is running.
	 */
	protected boolean mCancelled;
	/**
	 * Starts at 2, so the first tick raises it to 3 and fades mark3 in first.
	 */
	protected int mProgress = 2;
	/**
	 * Stays true until the home screen has been opened, either by SelectDataTask or by the offline
	 * paths; onRestart reads it to decide whether to load again or finish.
	 */
	boolean loadingComplete = true;
	/**
	 * Set in SelectDataTask.onPreExecute; together with loadingComplete it tells onRestart that a
	 * load is still in progress.
	 */
	boolean loadingStarted = false;
	/** Set when the catalogue could not be fetched, so its load time is not stored. */
	boolean loadFailed = false;
	Utils utils;
	/**
	 * Holds the last bitmap decoded by getImg; it is reset to null on each call so a failed decode
	 * returns null.
	 */
	Bitmap bitmapGetImg = null;
	
	/** Called when the activity is first created. */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        if(Utils.agsClient != null) {
        	Utils.agsClient = null;
        }
        
        if("Amazon".equalsIgnoreCase(Build.MANUFACTURER)) {
        	Utils.isKindleFire = true;
        } else {
        	Utils.isKindleFire = false;
        }
        
        // The no-title feature must be requested before setContentView, which is why these window
        // calls come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        // The saved theme, 8 when none is stored, is applied before setContentView so the layout
        // is inflated with it.
        Utils.preferencesColors = getPreferences(MODE_PRIVATE);
		Utils.sTheme = Utils.preferencesColors.getInt("colors", 8);
		Utils.themeActual = Utils.sTheme;
		Utils.onActivityCreateSetTheme(this);
        setContentView(R.layout.bbqloading);

        utils = new Utils();

        Utils.countQuestion = 0;
        Utils.countAnswers = 0;

        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        width = display.getWidth();
        height = display.getHeight();

        // Logo box, for example 336 by 373 on a 480 by 800 screen; screens wider than 599 get the
        // wider factor, so 800 wide gives 640.
        double X = width * 1.4 / 2;
        double Y = height * 1.4 / 3;

        if(width > 599 || "usa".equalsIgnoreCase("french")) {
        	X = width * 1.6 / 2;
        }
        
        ImageView bbqImg = (ImageView)findViewById(R.id.bbq);
        Bitmap bitmap = null;
        
        // Screens wider than 599 use the large logo drawables; each theme value picks its own logo
        // and any value not listed falls back to the default one.
        if(width > 599) {
        	if(Utils.themeActual == 5)
            	bitmap = utils.getImageFromResource(BBQLoading.this, R.drawable.spring_logo_big, (int)X, (int)Y);
            else if(Utils.themeActual == 6)
            	bitmap = utils.getImageFromResource(BBQLoading.this, R.drawable.christmas_logo_big, (int)X, (int)Y);
            else if(Utils.themeActual == 4)
            	bitmap = utils.getImageFromResource(BBQLoading.this, R.drawable.patrick_logo_big, (int)X, (int)Y);
            else if(Utils.themeActual == 1)
            	bitmap = utils.getImageFromResource(BBQLoading.this, R.drawable.valentine_logo_big, (int)X, (int)Y);
            else if(Utils.themeActual == 7)
            	bitmap = utils.getImageFromResource(BBQLoading.this, R.drawable.school_logo_big, (int)X, (int)Y);
            else if(Utils.themeActual == 8)
            	bitmap = utils.getImageFromResource(BBQLoading.this, R.drawable.summer_logo_big, (int)X, (int)Y);
            else
            	bitmap = utils.getImageFromResource(BBQLoading.this, R.drawable.bbq_big, (int)X, (int)Y);
        } else {
        	if(Utils.themeActual == 5)
	        	bitmap = utils.getImageFromResource(BBQLoading.this, R.drawable.spring_logo_small, (int)X, (int)Y);
	        else if(Utils.themeActual == 6)
	        	bitmap = utils.getImageFromResource(BBQLoading.this, R.drawable.christmas_logo_small, (int)X, (int)Y);
	        else if(Utils.themeActual == 4)
	        	bitmap = utils.getImageFromResource(BBQLoading.this, R.drawable.patrick_logo_small, (int)X, (int)Y);
	        else if(Utils.themeActual == 1)
	        	bitmap = utils.getImageFromResource(BBQLoading.this, R.drawable.valentine_logo_small, (int)X, (int)Y);
	        else if(Utils.themeActual == 7)
	        	bitmap = utils.getImageFromResource(BBQLoading.this, R.drawable.school_logo_small, (int)X, (int)Y);
	        else if(Utils.themeActual == 8)
	        	bitmap = utils.getImageFromResource(BBQLoading.this, R.drawable.summer_logo_small, (int)X, (int)Y);
	        else
	        	bitmap = utils.getImageFromResource(BBQLoading.this, R.drawable.bbq, (int)X, (int)Y);
        }

        bbqImg.setImageBitmap(bitmap);

        mark1 = (ImageView)findViewById(R.id.mark1);
        mark2 = (ImageView)findViewById(R.id.mark2);
        mark3 = (ImageView)findViewById(R.id.mark3);
        mark4 = (ImageView)findViewById(R.id.mark4);

        // Each theme value picks a set of four question-mark drawables; unknown values use the
        // classic set.
        if(Utils.themeActual == 5) {
        	mark1.setImageResource(R.drawable.spring_question_mark);
	        mark2.setImageResource(R.drawable.spring_question_mark1);
	        mark3.setImageResource(R.drawable.spring_question_mark2);
	        mark4.setImageResource(R.drawable.spring_question_mark3);
        } else if(Utils.themeActual == 6) {
        	mark1.setImageResource(R.drawable.christmas_question_mark1);
	        mark2.setImageResource(R.drawable.christmas_question_mark2);
	        mark3.setImageResource(R.drawable.christmas_question_mark3);
	        mark4.setImageResource(R.drawable.christmas_question_mark4);
        } else if(Utils.themeActual == 4) {
        	mark1.setImageResource(R.drawable.patrick_question_mark);
	        mark2.setImageResource(R.drawable.patrick_question_mark1);
	        mark3.setImageResource(R.drawable.patrick_question_mark2);
	        mark4.setImageResource(R.drawable.patrick_question_mark3);
        } else if(Utils.themeActual == 3) {
        	mark1.setImageResource(R.drawable.ornament_question_mark);
	        mark2.setImageResource(R.drawable.ornament_question_mark1);
	        mark3.setImageResource(R.drawable.ornament_question_mark2);
	        mark4.setImageResource(R.drawable.ornament_question_mark3);
        } else if(Utils.themeActual == 2) {
        	mark1.setImageResource(R.drawable.notebook_question_mark);
	        mark2.setImageResource(R.drawable.notebook_question_mark1);
	        mark3.setImageResource(R.drawable.notebook_question_mark2);
	        mark4.setImageResource(R.drawable.notebook_question_mark3);
        } else if(Utils.themeActual == 1) {
        	mark1.setImageResource(R.drawable.valentine_question_mark);
	        mark2.setImageResource(R.drawable.valentine_question_mark1);
	        mark3.setImageResource(R.drawable.valentine_question_mark2);
	        mark4.setImageResource(R.drawable.valentine_question_mark3);
        } else if(Utils.themeActual == 7) {
        	mark1.setImageResource(R.drawable.school_question_mark);
	        mark2.setImageResource(R.drawable.school_question_mark1);
	        mark3.setImageResource(R.drawable.school_question_mark2);
	        mark4.setImageResource(R.drawable.school_question_mark3);
        } else if(Utils.themeActual == 8) {
        	mark1.setImageResource(R.drawable.summer_question_mark);
	        mark2.setImageResource(R.drawable.summer_question_mark1);
	        mark3.setImageResource(R.drawable.summer_question_mark2);
	        mark4.setImageResource(R.drawable.summer_question_mark3);
        } else {
	        mark1.setImageResource(R.drawable.classic_question_mark);
	        mark2.setImageResource(R.drawable.classic_question_mark1);
	        mark3.setImageResource(R.drawable.classic_question_mark2);
	        mark4.setImageResource(R.drawable.classic_question_mark3);
        }
        
        // Each mark owns its own fade-up and fade-down pair, from 0 to 0.7 alpha over 800 ms;
        // setFillAfter keeps the final alpha after the animation ends, so a faded-out mark stays
        // hidden.
        alphaDown1 = new AlphaAnimation(0.7F, 0.0F);
        alphaDown1.setFillAfter(true);
        alphaDown1.setDuration(800L);
        alphaDown2 = new AlphaAnimation(0.7F, 0.0F);
        alphaDown2.setFillAfter(true);
        alphaDown2.setDuration(800L);
        alphaDown3 = new AlphaAnimation(0.7F, 0.0F);
        alphaDown3.setFillAfter(true);
        alphaDown3.setDuration(800L);
        alphaDown4 = new AlphaAnimation(0.7F, 0.0F);
        alphaDown4.setFillAfter(true);
        alphaDown4.setDuration(800L);
        alphaUp1 = new AlphaAnimation(0.0F, 0.7F);
        alphaUp1.setFillAfter(true);
        alphaUp1.setDuration(800L);
        alphaUp2 = new AlphaAnimation(0.0F, 0.7F);
        alphaUp2.setFillAfter(true);
        alphaUp2.setDuration(800L);
        alphaUp3 = new AlphaAnimation(0.0F, 0.7F);
        alphaUp3.setFillAfter(true);
        alphaUp3.setDuration(800L);
        alphaUp4 = new AlphaAnimation(0.0F, 0.7F);
        alphaUp4.setFillAfter(true);
        alphaUp4.setDuration(800L);

        // Left and top padding place each mark at a random spot; subtracting 50 keeps it away from
        // the right and bottom edges, and only the first four values are used.
        int[] randomX = utils.randomNumbers(5, width - 50);
        int[] randomY = utils.randomNumbers(5, height - 50);

        mark1.setPadding(randomX[0], randomY[0], 5, 5);
        mark2.setPadding(randomX[1], randomY[1], 5, 5);
        mark3.setPadding(randomX[2], randomY[2], 5, 5);
        mark4.setPadding(randomX[3], randomY[3], 5, 5);

        mCancelled = false;
        // Starts the animation loop; the handler posts its next tick itself every 300 ms.
        mHandler.sendMessage(mHandler.obtainMessage(PROGRESS));
        
        ConnectivityManager conMan = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo wInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        // Only a connected Wi-Fi or mobile network counts; a missing NetworkInfo counts as not
        // connected.
        wifiInfoTemp = wInfo != null && wInfo.isConnected();
        if(mInfo == null) {
        	mobileInfoTemp = false;
        } else {
        	mobileInfoTemp = mInfo.isConnected();
        }

        loadingComplete = true;

        preferences = getPreferences(MODE_PRIVATE);
        boolean writeSD = preferences.getBoolean("writeSD", false);

        // Images were cached on the SD card, which is no longer available: force a reload
        if(writeSD && Utils.SDcardState() != 2) {
        	// Storing 0 as the load time makes the elapsed time exceed the 12-hour threshold, so
        	// both tasks download again.
        	SharedPreferences.Editor editor = preferences.edit();
	        editor.putLong("loadimg", 0);
	        editor.commit();
	        SharedPreferences.Editor editor2 = preferences.edit();
	        editor2.putBoolean("writeSD", false);
	        editor2.commit();
        }
	
        // Computed before the task starts because both tasks read it to bypass the time check.
        isVersionWrong = isWrongVersion();
        
		if(wifiInfoTemp || mobileInfoTemp) {
			new SelectDataTask().execute();
		} else {
			showInternetDisable();
		}
    }

	@Override
	protected void onRestart() {
		// Runs when the user returns here, for example from the wireless settings opened by the
		// dialog.
		super.onRestart();
		// A load that is still running opens the home screen itself.
		if(loadingStarted && loadingComplete) {
			return;
		}
		
		// Loading has not been handed to the home screen yet, so the network is checked again;
		// without one the home screen opens with empty pack lists, otherwise loading starts now.
		if(loadingComplete) {
			ConnectivityManager conMan = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
	        NetworkInfo wInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	        NetworkInfo mInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

	        wifiInfoTemp = wInfo != null && wInfo.isConnected();
	        mobileInfoTemp = mInfo != null && mInfo.isConnected();
			
			if(!(wifiInfoTemp || mobileInfoTemp)){
				BBQPackage.listPackage = new ArrayList<String>();
				BBQPackage.listPackageBitmap = new HashMap<String, BitmapDrawable>();

				loadingComplete = false;
				mCancelled = true;
				
				Intent newActivity = new Intent(BBQLoading.this, BBQHome.class);
				startActivity(newActivity);
				finish();
			} else {
				new SelectDataTask().execute();
			}
		} else {
			// The home screen was already opened, so returning here just closes this activity.
			mCancelled = true;
			finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		// Stops the mark loop of a screen the system closes, as on rotation.
		mCancelled = true;
		super.onDestroy();
	}
	
	/**
	 * Non-cancelable dialog: "Connect" opens the wireless settings and leaves this screen open so
	 * onRestart can retry, while "Back" opens the home screen with no packs.
	 */
	private void showInternetDisable(){
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setMessage("No Internet connection").setCancelable(false)
		.setPositiveButton("Connect", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int id){
				Intent wirelessSettingsIntent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
				startActivity(wirelessSettingsIntent);
			}
		});

		alertDialogBuilder.setNegativeButton("Back", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id){
				dialog.cancel();

				// Fresh empty collections, so the home screen finds no packs rather than entries
				// from an earlier load.
				BBQPackage.listPackage = new ArrayList<String>();
				BBQPackage.listPackageBitmap = new HashMap<String, BitmapDrawable>();

				loadingComplete = false;
				mCancelled = true;
				
				Intent newActivity = new Intent(BBQLoading.this, BBQHome.class);
				startActivity(newActivity);
				finish();
			}
		});

		AlertDialog alert = alertDialogBuilder.create();
		alert.show();
	}
	
	/**
	 * Decodes the icon named name and stores a scaled copy through getImg2; it returns the
	 * unscaled bitmap, or null when reading or decoding throws, since every exception is
	 * swallowed.
	 */
	public Bitmap getImg(String name) {
		bitmapGetImg = null;

		try {
			File file = null;
			// Reads from the same folder SelectDataTask2 writes to; whether that is external
			// storage or the app files folder depends on Utils.SDcardState() returning 2.
			if(Utils.SDcardState() == 2) {
				file = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.melviria.bbq.usa/files/", name + ".jpg");
			} else {
				file = new File(getFilesDir() + "/Android/data/com.melviria.bbq.usa/files/" + name + ".jpg");
			}
			InputStream in;
			// A downloaded file wins over an icon of the same name bundled in the assets.
			if(file.exists()) {
		    	in = new FileInputStream(file);
			} else {
				final AssetManager mgr = getAssets();
				in = mgr.open(name + ".jpg");
			}
			bitmapGetImg = BitmapFactory.decodeStream(in);
			in.close();

			getImg2(bitmapGetImg, name);			
		} catch (Exception e) {
		
		}

		return bitmapGetImg;
	}
	
	/**
	 * Scales the icon to a square of imageX pixels and stores it in listPackageBitmap under name,
	 * replacing any earlier entry; failures are swallowed and leave the map unchanged.
	 */
	private void getImg2(Bitmap image, String name) {
		// Integer division before the double assignment: width 480 gives 480/4 = 120, width 320
		// keeps 320/5 = 64, width 240 gives 30, and width 800 gives 160.
		double imageX = width / 5;

		if(width < 290) {
			imageX = width / 8;
		} else if(width > 700) {
        	imageX = width / 5;
        } else if(width > 380) {
        	imageX = width / 4;
        }
		
		try {
			// These locals shadow the screen fields and hold the icon's size; the screen size is
			// reached through BBQLoading.this.
			int width = image.getWidth();
			int height = image.getHeight();

			int newWidth = (int)imageX;
			int newHeight = (int)imageX;

			// The two scales differ when the icon is not square, so the result is always a square;
			// a 200 by 200 icon on a 480-wide screen is scaled by 0.6 to 120 by 120.
			float scaleWidth = ((float)newWidth)/width;
			float scaleHeight = ((float)newHeight)/height;

			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);
			Bitmap resizedBitmap = null;
			// On wide screens only the top-left region inside the logo box is scaled, for example
			// at most 640 by 597 on an 800 by 1280 screen.
			if(BBQLoading.this.width > 599) {
				int X = (int)(BBQLoading.this.width * 1.6 / 2);
				int Y = (int)(BBQLoading.this.height * 1.4 / 3);
				// The region is kept inside the icon, which may be smaller than the logo box.
				resizedBitmap = Bitmap.createBitmap(image, 0, 0, Math.min(X, width), Math.min(Y, height), matrix, true);
			} else {
				resizedBitmap = Bitmap.createBitmap(image, 0, 0, width, height, matrix, true);
			}
			
			BitmapDrawable bmd = new BitmapDrawable(resizedBitmap);
			BBQPackage.listPackageBitmap.put(name, bmd);
		} catch (Exception e) {
		
		}
	}

	/**
	 * Compares canonical paths, so names with ".." or links are resolved first; the added
	 * separator stops a sibling folder such as "files2" from matching "files".
	 */
	private static boolean isInDirectory(File dir, File file) throws IOException {
		String dirPath = dir.getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(dirPath);
	}

	/**
	 * Returns false when nothing is cached or the top-level JSON does not parse, since numPacks
	 * then stays 0.
	 */
	private boolean isWrongVersion() {
		boolean isVersionWrong = false;
		String dataLoad = preferences.getString("loadData", "");
		if(dataLoad.length() > 0) {
			JSONArray jPacksArray = null;
			int numPacks = 0;

			try {
				JSONObject jObject = new JSONObject(dataLoad);
				jPacksArray = jObject.getJSONArray("packs");
				numPacks = jPacksArray.length();
			} catch (JSONException ex) {

			}
			
			for(int i = 0; i < numPacks; i++){
				try {
					
					JSONObject jElement = jPacksArray.getJSONObject(i);
					String id = jElement.getString("id");
					
					// One foreign id is enough to mark the whole cache as wrong; the loop still
					// runs on, but the result cannot change back.
					if(!id.contains("usa"))
						isVersionWrong = true;
					
				} catch (JSONException e) {
					// A malformed element ends the scan, keeping whatever was found before it.
					break;
				}
			}

		}

		return isVersionWrong;
	}
	
	private void initAmazonAd() {
		try {
	        AdRegistration.setAppKey(getApplicationContext(), "AMAZON_APP_KEY_PLACEHOLDER");
	    } catch (Exception e) {
	        Log.e("zrb", "Exception thrown: " + e.toString());
	    }
	}
	
	/**
	 * Builds the pack list, from the server or from the cached data.
	 */
	private class SelectDataTask extends AsyncTask<String, Void, String> {
        
		@Override
        protected void onPreExecute() {
			loadingStarted = true;
        }
        /**
         * This method is run in the background.
         */
        @Override
        protected String doInBackground(String... arg0) {
            try {
            	// Both collections are replaced before loading, so a reload never mixes in entries
            	// from an earlier run.
            	BBQPackage.listPackage = new ArrayList<String>();
            	BBQPackage.listPackageBitmap = new HashMap<String, BitmapDrawable>();

		        long dateLong = new Date().getTime();
		        preferences = getPreferences(MODE_PRIVATE);
		        long dateLongPref = preferences.getLong("loadimg", 0);

		        // 43200000 ms is 12 hours: a stored load time of 0, or one older than that,
		        // fetches from the server, otherwise the cached JSON is used.
		        if(dateLong - dateLongPref > 43200000||isVersionWrong){

		        	HttpClient httpClient = new DefaultHttpClient();
		            HttpPost httpPost = new HttpPost(Utils.BBQ_PACKS_INFO);
					// The request is a POST with an empty UTF-8 body.
					StringEntity stringEntity = new StringEntity("","UTF-8");
					httpPost.setEntity(stringEntity);
					HttpResponse response = httpClient.execute(httpPost);
					// A server error fails like a lost connection, so its page is never cached.
					if(response.getStatusLine().getStatusCode() != 200) {
						throw new IOException(response.getStatusLine().toString());
					}

					HttpEntity resEntity = response.getEntity();

					// A response without an entity leaves the list empty without setting
					// loadFailed.
					if(resEntity != null)  {
						String result = EntityUtils.toString(resEntity);
						
						JSONArray jPacksArray = null;
						int numPacks = 0;

						try {
							JSONObject jObject = new JSONObject(result);
							jPacksArray = jObject.getJSONArray("packs");
							numPacks = jPacksArray.length();
						} catch (JSONException ex) {

						}
						
						// Each entry is a tab-joined line "id, iconUrl, size, name, desc";
						// SelectDataTask2 later splits it and uses the id and the icon URL.
						try {
							for(int i = 0; i < numPacks; i++){
								StringBuilder tmpSB = new StringBuilder();
								JSONObject jElement = jPacksArray.getJSONObject(i);
		
								String id = jElement.getString("id");
								String iconUrl = jElement.getString("iconUrl");
								String size = jElement.getString("size");
								String name = jElement.getString("name");
								String desc = jElement.getString("desc");
		
								tmpSB.append(id);
								tmpSB.append("\t");
								tmpSB.append(iconUrl);
								tmpSB.append("\t");
								tmpSB.append(size);
								tmpSB.append("\t");
								tmpSB.append(name);
								tmpSB.append("\t");
								// Line breaks are removed from the description on this path only;
								// the cached path keeps the text as stored.
								tmpSB.append(desc.replaceAll("\r\n", ""));

								BBQPackage.listPackage.add(tmpSB.toString());
							}

							// The response is cached after the loop, so it is not stored when any
							// element fails to parse; if the top level does not parse, numPacks
							// stays 0 and the raw text is still stored.
							SharedPreferences.Editor edit = preferences.edit();
							edit.putString("loadData", result );
							edit.commit();
						} catch (JSONException ex) {

						}
					}
		        }else{

		        	// Cached path: an empty or broken "loadData" leaves numPacks at 0 and an empty
		        	// list, and a broken element ends the loop with the entries read before it.
		        	preferences = getPreferences(MODE_PRIVATE);
		        	String dataLoad = preferences.getString("loadData", "");
					JSONArray jPacksArray = null;
					int numPacks = 0;
					try {
						JSONObject jObject = new JSONObject(dataLoad);
						jPacksArray = jObject.getJSONArray("packs");
						numPacks = jPacksArray.length();
					} catch (JSONException ex) {

					}
					
					
					for(int i = 0; i < numPacks; i++){
						StringBuilder tmpSB = new StringBuilder();
						JSONObject jElement;
						try {
							jElement = jPacksArray.getJSONObject(i);

							String id = jElement.getString("id");
							String iconUrl = jElement.getString("iconUrl");
							String size = jElement.getString("size");
							String name = jElement.getString("name");
							String desc = jElement.getString("desc");

							tmpSB.append(id);
							tmpSB.append("\t");
							tmpSB.append(iconUrl);
							tmpSB.append("\t");
							tmpSB.append(size);
							tmpSB.append("\t");
							tmpSB.append(name);
							tmpSB.append("\t");
							tmpSB.append(desc);

							BBQPackage.listPackage.add(tmpSB.toString());
						} catch (JSONException e) {
							break;
						}
					}

		        }

            } catch(Exception e) {
            	// Any failure here, including a non-200 status, keeps the list as built so far and
            	// stops SelectDataTask2 from storing a new load time.
            	loadFailed = true;
            }
            
            try {
		        // Icons are loaded only after the list is complete, because SelectDataTask2 walks
		        // listPackage.
		        new SelectDataTask2().execute();
            } catch(Exception e) {
            	
            }

            return "";
        }
        
        /**
         * Opens the home screen once the pack list is built.
         */   
        @Override
        protected void onPostExecute(String result) {
        	// Setting mCancelled stops the mark animation after its current tick. This activity is
        	// not finished here; SelectDataTask2 finishes it once the icons are loaded.
        	loadingComplete = false;
        	mCancelled = true;
        	
        	Intent newActivity = new Intent(BBQLoading.this, BBQHome.class);
			startActivity(newActivity);
        }
	}
	
	/**
	 * Downloads the pack icons when needed and loads them.
	 */
	private class SelectDataTask2 extends AsyncTask<String, Void, String> {
        
		@Override
        protected void onPreExecute() {

        }
        /**
         * This method is run in the background.
         */
        @Override
        protected String doInBackground(String... arg0) {
            
        	// One entry at a time; an exception skips only that icon, so one bad URL does not stop
        	// the others.
        	for(int i = 0; i < BBQPackage.listPackage.size(); i++) {
        		String[] temp = BBQPackage.listPackage.get(i).split("\t");
        		
        		try {
        			long l = new Date().getTime();
                    preferences = getPreferences(MODE_PRIVATE);
                    long lp = preferences.getLong("loadimg", 0);
                    // The time check is repeated per icon, but "loadimg" only changes in
                    // onPostExecute, so every icon in a run takes the same branch.
                    if (l - lp > 43200000||isVersionWrong) {
                    	URL url_value = new URL(temp[1].trim());
                    	URLConnection ucon = url_value.openConnection();
                    	InputStream is = ucon.getInputStream();
                    	
                    	File file = null;
                    	File root = null;
                        if(Utils.SDcardState() == 2) {
                        	root = new File(Environment.getExternalStorageDirectory(), "/Android/data/com.melviria.bbq.usa/files/");
                            root.mkdirs();
                            file = new File(root, temp[0] + ".jpg");
                        } else {
                        	root = new File(getFilesDir(), "/Android/data/com.melviria.bbq.usa/files/");
                            root.mkdirs();
                            file = new File(root, temp[0] + ".jpg");
                        }
                        
                        // A pack id that resolves outside the icon folder is skipped with nothing
                        // written; its stream is closed first.
                        if(!isInDirectory(root, file)) {
                        	is.close();
                        	continue;
                        }
                        
                        // The existing file is overwritten, not appended to.
                        OutputStream myOutput = new BufferedOutputStream(new FileOutputStream(file, false));

                        byte data[] = new byte[1024];
                        int length = 0;

                        // Copies in 1024-byte chunks until read returns -1 at the end of the
                        // stream.
                        while ((length = is.read(data)) > 0) {
                        	myOutput.write(data, 0, length);
                        }
                        
                        is.close();
                        myOutput.flush();
                        myOutput.close();
                    }

                    // Runs whether or not a download happened; getImg falls back to a bundled
                    // asset when no file exists.
                    getImg(temp[0]);
                    
                } catch (Exception e) {
                	
                }
        	}

            return "";
        }
        
        /**
         * Stores the load time, unless the catalogue request failed, and where the images were
         * written, then closes this screen.
         */   
        @Override
        protected void onPostExecute(String result) {
        	// The load time is written even when individual icons failed.
        	SharedPreferences.Editor editor = preferences.edit();
            // Once the catalogue came, the time is stored however many icons were fetched, so the
            // next download waits another 12 hours unless isVersionWrong is set. After a failed
            // request the next start asks again.
            if(!loadFailed) {
            	editor.putLong("loadimg", new Date().getTime());
            }
            editor.commit();

            try {
	        	// "writeSD" records that icons were written to external storage, so onCreate can
	        	// force a reload when Utils.SDcardState() no longer returns 2.
	        	if(Utils.SDcardState() == 2) {
	        		SharedPreferences.Editor editor2 = preferences.edit();
	        		editor2.putBoolean("writeSD", true);
	        		editor2.commit();
	        	}
            } catch (Exception e) {
            	
            }
        	
            // Closes the splash screen; BBQHome was already started by SelectDataTask.
            finish();
        }
	}
	
	/**
	 * The animation loop: each tick fades one mark up at a new random spot or fades it down, then
	 * posts the next tick 300 ms later until mCancelled is set.
	 */
	protected Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
			if (msg.what == PROGRESS && !mCancelled) {
				// Multiples of 4 go to mark4, then multiples of 3 to mark3, then even numbers to
				// mark2, and the rest to mark1; ticks 3, 4, 5, 6, 7, 8 and 10 reach marks 3, 4, 1,
				// 3, 1, 4 and 2.
				mProgress++;

			    if(mProgress % 4 == 0){
			    	// A new position is drawn on every tick, but it is applied only when the mark
			    	// fades in, so a mark fades out where it appeared.
			    	int[] paddingX4 = utils.randomNumbers(1, width - 50);
	            	int[] paddingY4 = utils.randomNumbers(1, height - 50);
	
	            	if(!markShown4){
		            	mark4.setPadding(paddingX4[0], paddingY4[0], 5, 5);
		            	mark4.startAnimation(alphaUp4);
		            	markShown4 = true;
		            }else{
		            	mark4.startAnimation(alphaDown4);
		            	markShown4 = false;
		            }
			    }else if(mProgress % 3 == 0){
			    	int[] paddingX3 = utils.randomNumbers(1, width - 50);
	            	int[] paddingY3 = utils.randomNumbers(1, height - 50);
	
	            	if(!markShown3){
		            	mark3.setPadding(paddingX3[0], paddingY3[0], 5, 5);
		            	mark3.startAnimation(alphaUp3);
		            	markShown3 = true;
		            }else{
		            	mark3.startAnimation(alphaDown3);
		            	markShown3 = false;
		            }
			    }else if(mProgress % 2 == 0){
			    	int[] paddingX2 = utils.randomNumbers(1, width - 50);
	            	int[] paddingY2 = utils.randomNumbers(1, height - 50);
	
	            	if(!markShown2){
		            	mark2.setPadding(paddingX2[0], paddingY2[0], 5, 5);
		            	mark2.startAnimation(alphaUp2);
		            	markShown2 = true;
		            }else{
		            	mark2.startAnimation(alphaDown2);
		            	markShown2 = false;
		            }
			    }else if(mProgress % 1 == 0){
			    	int[] paddingX1 = utils.randomNumbers(1, width - 50);
	            	int[] paddingY1 = utils.randomNumbers(1, height - 50);
	
	            	if(!markShown1){
		            	mark1.setPadding(paddingX1[0], paddingY1[0], 5, 5);
		            	mark1.startAnimation(alphaUp1);
		            	markShown1 = true;
		            }else{
		            	mark1.startAnimation(alphaDown1);
		            	markShown1 = false;
		            }
			    }
            	               	
            	// Rescheduling happens only inside the check, so a single cancelled tick ends the
            	// loop and no later message is left queued.
            	sendMessageDelayed(obtainMessage(PROGRESS), 300);
			}
        }
	};
}
