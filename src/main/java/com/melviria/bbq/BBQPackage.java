/*
 * Builds the pack-selection screen and runs pack purchase, download and restore. Owned packs come
 * from PurchaseDatabase and become PLAY rows at the top; the rest come from the static listPackage
 * and become BUY rows, each with a lock image, spinner and progress bar laid over it in a
 * FrameLayout. onCreate seeds the database with the bundled "usa" pack, removes owned packs from
 * listPackage, builds rows with loadYes and then load, and asks the billing service to restore
 * transactions. The shared flagRestore value tells DungeonsPurchaseObserver whether to download
 * one bought pack, re-download all restored packs, or only count restorable ones. Each finished
 * download unzips the pack, saves its image and database record in saveDB, then restarts the
 * activity so the list is rebuilt.
 */
package com.melviria.bbq;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.flurry.android.FlurryAgent;
import com.melviria.bbq.usa.google.R;
import com.melviria.bbq.utils.SoundEngine;
import com.melviria.bbq.utils.Utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BBQPackage extends ActivityGroup {
    /**
     * Log tag, used here only when createDialog logs the help URL.
     */
    private static final String TAG = "Dungeons";
    
    /**
     * Dialog ids passed to showDialog and resolved by onCreateDialog. The first is shown when the
     * startup billing check fails. The second is shown when a purchase request is refused or when
     * the observer reports that billing is unsupported.
     */
    private static final int DIALOG_CANNOT_CONNECT_ID = 1;
    private static final int DIALOG_BILLING_NOT_SUPPORTED_ID = 2;
    
    /**
     * Each entry is one tab-separated line: [0] pack id, [1] image URL fetched by saveDB, [2] size
     * in bytes, [3] display name, [4] description. onCreate removes the entries whose id is
     * already in the purchase database, so whatever is left becomes a BUY row.
     */
    public static ArrayList<String> listPackage = null;
    
    /**
     * Drawables keyed by pack id. load checks this map before it looks for a jpg on disk or in the
     * assets.
     */
    public static HashMap<String, BitmapDrawable> listPackageBitmap = null;
    
    /**
     * Progress dialog of DownloadPackageTaskRestore. changeMessage renames it while packs
     * download; SelectDataTask uses its own dialog instead of this one.
     */
    public ProgressDialog dialog;
    LinearLayout package_layout;
    LinearLayout linLay_Base;
    LinearLayout linLay_lock;
    LinearLayout linLay_load;
    LinearLayout linLay_load2;
    ProgressBar progBar;
    ProgressBar myProgressBar;
    Button backbtn;
    Button restorebtn;
    FrameLayout frame;
    /**
     * Display size in pixels, read in onCreate. Almost every layout size, padding and text size
     * below is worked out from these two values.
     */
    int width;
    int height;
    AlertDialog alertNoZip;
    AlertDialog alertBack;
    private AudioManager audio;
    SoundEngine soundEngine;
    private Utils utils;
    
    private Handler mHandler;
    
    private BillingService mBillingService;
    private DungeonsPurchaseObserver mDungeonsPurchaseObserver;
    
    protected int mProgresspackg = 0; 
    protected boolean mCancelledpackg;
    public static boolean flagService = false;
    protected boolean mCancelled2;
    /**
     * Number of owned packs in the database. load uses it to place BUY rows, and the overlays in
     * the frame, after the PLAY rows above them.
     */
    private int countDB = 0;
    
    /**
     * Maps a row's view id (a tmpId value) to its pack id, so the click listeners can find out
     * which pack was tapped.
     */
    private HashMap<Integer, String> pckgIdName;
    /**
     * Reverse of pckgIdName, from pack id to row view id. Only the getter below exposes it.
     */
    private HashMap<String, Integer> pckgNameId;
    /**
     * Size label of each BUY row, keyed by pack id. DownloadPackageTask hides the label of the
     * pack it is downloading.
     */
    private HashMap<String, TextView> pckgSizeView;
    
    /**
     * Copied from this activity's private preferences under "flurryCount" each time the activity
     * is created.
     */
    public static int preferencesFlurryCount = 0;
    SharedPreferences preferencesFlurry;
    
    /**
     * Returns the map field itself, so callers see and share later changes to it.
     */
    public HashMap<String, Integer> getPckgNameId() {
        return pckgNameId;
    }
    
    public HashMap<String, TextView> getPckgSizeView() {
        return pckgSizeView;
    }
   
    /**
     * Tells the purchase observer what a PURCHASED callback is for: 1 means the user asked for a
     * restore, 3 means a BUY row was tapped, 5 means the automatic restore check started in
     * onCreate, and 2 means the restore has already been handled. With 0 or 2 the callback does
     * nothing.
     */
    public int flagRestore = 0;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.onActivityCreateSetTheme(this);
        
        // Window features must be requested before setContentView, which is why this comes before
        // the layout is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        this.setContentView(R.layout.bbqpackage);        
        
        utils = new Utils();
        // Every sound call in this class is wrapped in try, so a failing sound engine cannot stop
        // navigation or a download.
        soundEngine = Utils.soundEngine;
        
        audio = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        
        flagRestore = 0;
        
        WindowManager w = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display d = w.getDefaultDisplay();
         // Every size, padding and text size built below depends on these two values, so they must
         // be set before any layout work.
         width = d.getWidth();
         height = d.getHeight();
         
         // The stored count is copied into the static field on each creation.
         preferencesFlurry = getPreferences(MODE_PRIVATE);
         preferencesFlurryCount = preferencesFlurry.getInt("flurryCount", 0);
         
         // The in-house billing path. It is set up only when purchases do not go through
         // PurchasingManager, so mBillingService and the observer stay null in the other mode. If
         // the support check returns false, the cannot-connect dialog is shown; any exception it
         // throws is ignored.
         if (!Utils.isAmazonBilling) {
            mHandler = new Handler();
            mDungeonsPurchaseObserver = new DungeonsPurchaseObserver(mHandler);
            mBillingService = new BillingService();
            mBillingService.setContext(this);
            // Registered here, and unregistered in onDestroy and when either download task
            // finishes.
            ResponseHandler.register(mDungeonsPurchaseObserver);
            
            try {
                if (!mBillingService.checkBillingSupported()) {
                    showDialog(DIALOG_CANNOT_CONNECT_ID);
                }
            } catch (Exception e) {
            }
        }
         
        ScrollView scroll1 = (ScrollView) findViewById(R.id.scroll1);
        // The scroll area takes 11/12 of the screen height, with integer division. For example, a
        // height of 1280 gives 14080 / 12 = 1173 pixels.
        LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(width, height * 11 / 12);
        scroll1.setLayoutParams(scrollParams);
        
        frame = (FrameLayout) findViewById(R.id.frame);
       
        package_layout = (LinearLayout) findViewById(R.id.package_layout);  
        
        // Clears any maps left from an earlier pass before fresh maps replace them. Both loadYes
        // and load fill them.
        if (pckgIdName != null) {
            pckgIdName.clear();
        }
        if (pckgNameId != null) {
            pckgNameId.clear();
        }
        if (pckgSizeView != null) {
            pckgSizeView.clear();
        }
        
        pckgIdName = new HashMap<Integer, String>();
        pckgNameId = new HashMap<String, Integer>();
        pckgSizeView = new HashMap<String, TextView>();
        
        linLay_Base = null;
        backbtn = (Button) findViewById(R.id.backbtn);
        // The back button takes a third of the row width (13/14 of the screen), and the restore
        // button takes two thirds. For a width of 720: 720*13/14 = 668, so the back button is 222
        // wide and the restore button is 445.
        backbtn.setWidth(width * 13 / 14 / 3);
        backbtn.setHeight(height / 13);
        // Screens wider than 720, or devices with the Utils.isKindleFire flag, get larger text
        // throughout this class. This is the same test used in load and loadYes.
        if ((width > 720) || (Utils.isKindleFire)) {
            backbtn.setTextSize(23);
        }
        
        restorebtn = (Button) findViewById(R.id.restorebtn);
        restorebtn.setWidth(width * 13 / 14 * 2 / 3);
        restorebtn.setHeight(height / 13);
        if ((width > 720) || (Utils.isKindleFire)) {
            restorebtn.setTextSize(23);
        }
        
        // Setting flagRestore to 1 makes the observer re-download every restored order through
        // DownloadPackageTaskRestore, instead of only counting them.
        restorebtn.setOnClickListener(new OnClickListener() {            
            @Override
            public void onClick(View arg0) {
                flagRestore = 1;
                mBillingService.restoreTransactions();                
            }
        });        
        
        // Marks the screen as cancelled, plays the bounce sound if sound is on, and goes back to
        // BBQHome. finish() removes this screen from the back stack.
        backbtn.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                mCancelled2 = true;
                mCancelledpackg = true;
                
                if(Utils.soundOnOff == 0) {
                    try {
                        soundEngine.playSound_bounce();
                    } catch (Exception e) {}
                }
                
                Intent intent = new Intent(BBQPackage.this, BBQHome.class);
                startActivity(intent);
                finish();
            }
        });
       
        // The restore button stays hidden until restorePacksInfo finds restorable packs and passes
        // it to utils.applyRotation.
        restorebtn.setVisibility(View.INVISIBLE);
        backbtn.setVisibility(View.INVISIBLE);
        
        ViewGroup backbtn_l = (ViewGroup) findViewById(R.id.backbtn_l);
        utils.applyRotation(1, 360, 90, backbtn_l, 200, backbtn);
        
        try {
            // Scans the asset root. Only the entry named "usa" is acted on: if it is not already
            // in the purchase database, it is inserted using the name, description and size from
            // string resources. This way the bundled pack always shows up as a PLAY row.
            String[] files = getAssets().list("");
            PurchaseDatabase mDb = new PurchaseDatabase(this);
            
            for (int i=0; i<files.length; i++) {
                boolean flag = false;
                if (files[i].indexOf(".jpg") == -1) {
                    
                    String id = files[i];
                    if(id.equals("usa")) {
                        
                        String name = getResources().getString(R.string.packageName);
                        String desc = getResources().getString(R.string.packageDescription);
                        String size = getResources().getString(R.string.packageSize);
                       
                        // Column 0 of a purchased-item row holds the pack id. loadYes also reads
                        // column 1 as the name, column 2 as the description and column 3 as the
                        // size in bytes.
                        Cursor cursor = mDb.queryAllPurchasedItems();
                        if (cursor.getCount() > 0) {
                            
                            while (cursor.moveToNext()) {
                                
                                if (id.equals(cursor.getString(0))) {
                                    flag = true;
                                }
                            }
                        }
                        
                        if (!flag) {
                            mDb.updatePurchase(id, name, desc, size);
                        }
                        cursor.close();
                    }
                }
            }
            mDb.close();
            
            // Second pass over the database. Each owned pack id is removed from the static
            // listPackage so that it gets no BUY row. The row count is kept in countDB for load's
            // index and padding maths. Any exception in this block is swallowed, and the screen is
            // built from whatever state was reached.
            PurchaseDatabase mDb2 = new PurchaseDatabase(this);
            Cursor cursor = mDb2.queryAllPurchasedItems();
            countDB = cursor.getCount();          
           
            while (cursor.moveToNext()) {
                
                for (int i=0; i<listPackage.size(); i++) {
                    
                    // Only field [0], the pack id, of each tab-separated entry is compared with
                    // column 0 of the database row.
                    if (listPackage.get(i).split("\t")[0].equals(cursor.getString(0))) {
                        
                        listPackage.remove(i);
                    }
                }
            }
            cursor.close();
            mDb2.close();
            
        } catch (Exception e) {}
        
        mCancelled2 = false;
        
        if(Utils.soundOnOff == 0) {
            try {
                soundEngine.playSound_hit(1);
            } catch (Exception e) {}
        }
        
        // The order matters. loadYes adds each PLAY row at index 0, and load then adds BUY rows
        // after the countDB PLAY rows. tmpId keeps counting across both calls, so every row gets a
        // different id.
        loadYes();
        load();
        
        // flagRestore is set to 5 before restoreTransactions. The PURCHASED callbacks that follow
        // then only count restorable packs and offer the restore dialog; nothing is downloaded
        // automatically.
        flagRestore = 5;
        if (!Utils.isAmazonBilling) {
            mBillingService.restoreTransactions();
        }      
        
    }
    
   
    protected void onStart() {
        super.onStart();
        // With PurchasingManager billing, a new AmazonObserver is registered on every start. The
        // purchase-updates request from the beginning offset is sent only when a connection is
        // available.
        if (Utils.isAmazonBilling) {
            PurchasingManager.registerObserver(new AmazonObserver(this));
            if (utils.isInternetConnectionAvailable(this)) {
                PurchasingManager.initiatePurchaseUpdatesRequest(Offset.BEGINNING);
            }
        }
        
        try {
            // Starts the FlurryAgent session that onStop ends. Exceptions from either call are
            // ignored.
            FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
        } catch (Exception e) {
        }
    }
    
    protected void onResume() {
        super.onResume();
    } 
    
    protected void onStop() {
        super.onStop();
        
        try {
            FlurryAgent.onEndSession(this);
        } catch (Exception e) {
        }
    }
    
    protected void onDestroy() {
        super.onDestroy();
        
        // Billing objects are released only in the mode that created them in onCreate. The view
        // tree's drawables are then released through Utils.unbindDrawables.
        mCancelledpackg = true;
        if (!Utils.isAmazonBilling) {
            ResponseHandler.unregister(mDungeonsPurchaseObserver);
            mBillingService.unbind();
        }
        
        Utils.unbindDrawables(findViewById(R.id.bbqpackage));        
        System.gc();
    }
    
    /**
     * Returns whatever URL.getContent produces for the address. A malformed address or an I/O
     * failure is thrown to the caller.
     */
    public Object fetch(String address) throws Exception {
        
        URL url = new URL(address);
        return url.getContent();
    }
    
    /**
     * Click handler for PLAY rows. It finds the tapped pack's id from the row's view id and starts
     * SelectDataTask with the trimmed id.
     */
    private View.OnClickListener btnListener = new View.OnClickListener() {
        public void onClick(View v) {
            
            mCancelledpackg = true; 
            if(Utils.soundOnOff == 0) {
                try {
                    soundEngine.playSound_bounce();
                } catch (Exception e) {}
            }
            // The view id is the tmpId given to the row in loadYes, so this lookup finds a value
            // for every PLAY row.
            String id = pckgIdName.get(v.getId());
            
            SelectData(id.trim());
           
        }
    };
    
    /**
     * Running id counter shared by loadYes and load. A row and its spinner wrapper get tmpId, its
     * lock layout gets tmpId+123 and its progress bar gets tmpId+321. DownloadPackageTask finds
     * these overlays in the frame using the same offsets.
     */
    int tmpId = 1;
    /**
     * Starting value given to each new horizontal progress bar.
     */
    int progress = 0;
    
    /**
     * Builds one BUY row for each remaining listPackage entry, plus a lock image, a hidden spinner
     * and a hidden horizontal bar placed over that row inside the FrameLayout. An entry whose
     * image cannot be loaded is skipped, and rowIndex and tmpId are not advanced for it.
     */
    private void load() {
        
        try {
        
            int rowIndex = 0;
            for (int i=0; i<listPackage.size(); i++) {
                String temp[] = listPackage.get(i).split("\t");
                
                boolean flagLoad = true;
                
                ImageView imageView = new ImageView(this);            
                try {
                    
                    // Images are looked for in this order: the in-memory drawable, then a jpg
                    // saved by saveDB in the pack directory, then a bundled asset with the same
                    // name.
                    if (listPackageBitmap.get(temp[0]) != null) {
                        
                        imageView.setImageDrawable(listPackageBitmap.get(temp[0]));
                    
                    } else {
                        // SDcardState() == 2 chooses external storage. Any other state uses the
                        // same path under the app's internal files directory, matching where the
                        // download tasks write.
                        File imageFile = null;
                        if (Utils.SDcardState() == 2) {
                            
                            imageFile = new File(Environment.getExternalStorageDirectory()
                                                + "/Android/data/com.melviria.bbq.usa/files/", 
                                                temp[0] + ".jpg");
                        
                        } else {
                            
                            imageFile = new File(getFilesDir() 
                                                + "/Android/data/com.melviria.bbq.usa/files/" 
                                                + (temp[0] + ".jpg"));
                        }
                        InputStream in;
                        if(imageFile.exists()){
                            in = new FileInputStream(imageFile);
                        } else {
                            AssetManager mngr = getAssets() ;
                            in = mngr.open( temp[0] + ".jpg");
                        }
                        // The decoded bitmap is scaled to a square by getImg2. The stream is
                        // closed only on the success path.
                        Bitmap bit = BitmapFactory.decodeStream(in);
                        in.close();
                        imageView.setImageDrawable(getImg2(bit));
                    }
                } catch (Exception e) {
                    // With no usable image the row is not built at all, unlike loadYes, which
                    // still shows a PLAY row without an image.
                    flagLoad = false;
                }
                
                if (flagLoad) {
                    imageView.setScaleType(ScaleType.CENTER);
                    imageView.setPadding(5, 10, 10, 5);
                    
                    TextView pckgName = new TextView(this);
                    // Capitalises the first character of the name. An empty name throws here, and
                    // the outer catch then ends the whole loop.
                    temp[3] = temp[3].substring(0, 1).toUpperCase() 
                                      + temp[3].substring(1);
                    pckgName.setText(temp[3]+"");
                    pckgName.setTypeface(null, Typeface.BOLD);
                    pckgName.setTextColor(Color.WHITE);
                    pckgName.setShadowLayer(1, 1, 1, Color.BLACK);
                    
                    if ((width <= 720) && (!Utils.isKindleFire)) {
                        pckgName.setTextSize(15);
                    } else {
                        pckgName.setTextSize(25);
                    }
                    
                    TextView pckgDscr = new TextView(this);
                    pckgDscr.setText(temp[4]);
                    pckgDscr.setTextColor(Color.WHITE);
                    pckgDscr.setShadowLayer(1, 1, 1, Color.BLACK);
                    
                    // Description text size depends on the width bucket: 12 below 290, 10 for
                    // 381–720, 11 for 290–380, and 16 for wider screens or when Utils.isKindleFire
                    // is set.
                    if (width < 290) {
                        
                        pckgDscr.setTextSize(12);
                    
                    } else if (((width <= 720) && (!Utils.isKindleFire))) {
                        if (width > 380) {
                            pckgDscr.setTextSize(10);
                        } else {
                            pckgDscr.setTextSize(11);
                        }
                    } else {
                        pckgDscr.setTextSize(16);
                    }
                    
                    String sizeTmp = "";
                    
                    try {
                        
                        // Converts bytes to MB and keeps two decimals by cutting the string. For
                        // example, 3000000 / 1048576 = 2.861..., which becomes "2.86". If parsing
                        // fails, sizeTmp stays empty.
                        String tmpS = Double.parseDouble(temp[2]) / 1048576 + "";
                        
                        if(tmpS.indexOf(".") > -1) {
                            sizeTmp = tmpS.substring(0, tmpS.indexOf(".") + 3);
                        } else {
                            sizeTmp = tmpS;
                        }
                        
                    } catch (Exception e) {}
                    
                    TextView pckgSize = new TextView(this);
                    pckgSize.setText(sizeTmp + " MB");
                    pckgSize.setTypeface(null, Typeface.BOLD);
                    pckgSize.setTextColor(Color.WHITE);
                    pckgSize.setShadowLayer(1, 1, 1, Color.BLACK);
                    pckgSize.setGravity(Gravity.CENTER_HORIZONTAL);
                    
                    // Registered so DownloadPackageTask can hide this label when the pack starts
                    // downloading.
                    pckgSizeView.put(temp[0], pckgSize);
                    
                    if ((width <= 720) && (!Utils.isKindleFire)) {
                        pckgSize.setTextSize(8);
                    } else {
                        pckgSize.setTextSize(15);
                    } 
                    
                    TextView pckgAd = new TextView(this);
                    pckgAd.setText("no ads");
                    pckgAd.setTextColor(Color.WHITE);
                    pckgAd.setShadowLayer(1, 1, 1, Color.BLACK);
                    pckgAd.setGravity(Gravity.RIGHT);
                    
                    if ((width <= 720) && (!Utils.isKindleFire)) {
                        pckgAd.setTextSize(13);
                    } else {
                        pckgAd.setTextSize(21);
                    }                
                    
                    // The BUY label rotates using R.anim.myanimbuy. setFillAfter keeps it in its
                    // final rotated state.
                    RotateAnimation ranim = (RotateAnimation) 
                                            AnimationUtils.loadAnimation(BBQPackage.this, R.anim.myanimbuy);
                    ranim.setFillAfter(true);
    
                    TextView pckgPrice = new TextView(this);
                    pckgPrice.setAnimation(ranim);
                    pckgPrice.setTypeface(null, Typeface.BOLD);
                    pckgPrice.setTextColor(Color.WHITE);
                    pckgPrice.setShadowLayer(1, 1, 1, Color.BLACK);
                    pckgPrice.setGravity(Gravity.CENTER_VERTICAL);
                    pckgPrice.setText("BUY");
                    
                    if ((width > 720) || (Utils.isKindleFire)) {
                        
                        pckgPrice.setTextSize(21);
                    }
                    
                    linLay_Base = new LinearLayout(this);
                    linLay_Base.setBaselineAligned(false);
                    
                    // Row height is a fraction of screen height that depends on width: 2/8 below
                    // 290, 2/10 above 380, and 2/9 in between. For example, 480x800 gives 800*2/10
                    // = 160. The overlay padding below must use the same fraction to line up with
                    // the row.
                    if (width < 290) {
                        linLay_Base.setLayoutParams(new LinearLayout.LayoutParams(width * 13 / 14, height * 2 / 8));
                    } else if (width > 380) {
                        linLay_Base.setLayoutParams(new LinearLayout.LayoutParams(width * 13 / 14, height * 2 / 10));
                    } else {
                        linLay_Base.setLayoutParams(new LinearLayout.LayoutParams(width * 13 / 14, height * 2 / 9));
                    }     
                    
                    // Picks the row background from the current theme number. Any value not
                    // listed, including 0 and 7, falls back to the classic button.
                    if (Utils.themeActual == 5) {
                        linLay_Base.setBackgroundResource(R.drawable.button_spring);
                    
                    } else if (Utils.themeActual == 6) {
                        linLay_Base.setBackgroundResource(R.drawable.button_christmas);
                    
                    } else if (Utils.themeActual == 4) {
                        linLay_Base.setBackgroundResource(R.drawable.button_patrick);
                    
                    } else if (Utils.themeActual == 3) {
                        linLay_Base.setBackgroundResource(R.drawable.button_ornament);
                    
                    } else if (Utils.themeActual == 2) {
                        linLay_Base.setBackgroundResource(R.drawable.button_notebook);
                    
                    } else if (Utils.themeActual == 1) {
                        linLay_Base.setBackgroundResource(R.drawable.button_valentine);
                    
                    } else if (Utils.themeActual == 8) {
                        linLay_Base.setBackgroundResource(R.drawable.button_summer);
                    
                    } else {
                        linLay_Base.setBackgroundResource(R.drawable.button_classic);
                    } 
                    
                    linLay_Base.setOrientation(LinearLayout.HORIZONTAL);
                    linLay_Base.setGravity(Gravity.LEFT);            
                                    
                    // BUY rows start a purchase through btnListenerLoad, while PLAY rows in
                    // loadYes use btnListener.
                    linLay_Base.setOnClickListener(btnListenerLoad);
                    
                    LinearLayout linLay_txt = new LinearLayout(this);
                    linLay_txt.setOrientation(LinearLayout.VERTICAL);
                    linLay_txt.setGravity(Gravity.LEFT);
                    linLay_txt.addView(pckgName);
                    linLay_txt.setPadding(0, 5, 0 ,0);
                    linLay_txt.addView(pckgDscr);
                    // The text column takes half the row width, 13/28 of the screen.
                    linLay_txt.setLayoutParams(new ViewGroup.LayoutParams(width * 13 / 14 / 2, ViewGroup.LayoutParams.WRAP_CONTENT));                
                    
                    LinearLayout linLay_img = new LinearLayout(this);
                    
                    try {
                        linLay_img.removeAllViews();
                    } catch (Exception e) {}
                    
                    linLay_img.setOrientation(LinearLayout.VERTICAL);
                    linLay_img.setGravity(Gravity.CENTER_HORIZONTAL);
                    
                    try {
                        linLay_img.addView(imageView);
                    } catch (Exception e) {}
                    
                    linLay_img.addView(pckgSize);
                    linLay_img.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    
                    LinearLayout linLay_price = new LinearLayout(this);
                    linLay_price.setOrientation(LinearLayout.VERTICAL);
                    linLay_price.setGravity(Gravity.RIGHT);
                    linLay_price.addView(pckgAd);
                    linLay_price.addView(pckgPrice);
                    linLay_price.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
                    
                    linLay_Base.addView(linLay_img);
                    linLay_Base.addView(linLay_txt);
                    linLay_Base.addView(linLay_price);
                    
                    // The row's id is how the click listener and DownloadPackageTask find this
                    // pack.
                    linLay_Base.setId(tmpId);
                    
                    pckgIdName.put(tmpId, temp[0]);
                    pckgNameId.put(temp[0], tmpId);
                    
                    TextView tvMid = new TextView(this);
                    tvMid.setText("");
                    tvMid.setHeight(15);
                    
                    // Each row is followed by a 15-pixel spacer, so BUY row k sits at index
                    // 2*(countDB+k) with its spacer right after it. For example, with countDB = 2
                    // the first BUY row goes to index 4 and its spacer to index 5, after two PLAY
                    // rows and their spacers.
                    package_layout.addView(linLay_Base, (rowIndex + 1) * 2 + countDB * 2 - 2);
                    package_layout.addView(tvMid, (rowIndex + 1) * 2 + countDB * 2 - 1);
                            
                    // The frame stacks its children at the top left, not inside the list. Each
                    // overlay is therefore moved down by top padding: row position × (row height +
                    // 15-pixel spacer) plus a fixed offset for that width bucket.
                    ImageView lockImg = new ImageView(this);
                    
                    if ((width <= 720) && (!Utils.isKindleFire)) {
                        lockImg.setImageResource(R.drawable.lock);
                    } else {
                        lockImg.setImageResource(R.drawable.lock_tab);
                    }
                    
                    lockImg.setScaleType(ScaleType.CENTER);
                    lockImg.setId(111111111);
                    
                    // Worked example for 480x800 with countDB = 1 and rowIndex = 0, using the
                    // middle branch: top = 1*15 + (800*2/10*1 + 25) = 200.
                    if (width < 290) {
                        lockImg.setPadding((width * 13 / 14 / 4) - 10, 
                                            (countDB + rowIndex) * 15 
                                            + (height * 2 / 8 * (countDB + rowIndex) + 20), 0, 0);
                    
                    } else if ((width <= 720) && (!Utils.isKindleFire)) {
                        if (width > 380) {
                            lockImg.setPadding(width * 13 / 14 / 4 - 25, 
                                                (countDB + rowIndex) * 15
                                                + (height * 2 / 10 * (countDB + rowIndex) + 25), 0, 0);
                        
                        } else {
                            lockImg.setPadding(width * 13 / 14 / 4 - 5, 
                                                (countDB + rowIndex) * 15
                                                + (height * 2 / 9 * (countDB + rowIndex) + 25), 0, 0);
                        }
                    } else {
                        lockImg.setPadding(width * 13 / 14 / 4 + 15, 
                                            (countDB + rowIndex) * 15
                                            + (height * 2 / 10 * (countDB + rowIndex) + 25), 0, 0);
                    }
                    
                    // The horizontal bar is sized from the screen width and starts hidden.
                    // DownloadPackageTask shows it and feeds it byte counts.
                    myProgressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
                    
                    if (width < 290) {
                        myProgressBar.setLayoutParams(new ViewGroup.LayoutParams(width / 4 + (width - width * 13 / 14) / 3, ViewGroup.LayoutParams.WRAP_CONTENT));
                    } else if (width > 380) {
                        myProgressBar.setLayoutParams(new ViewGroup.LayoutParams(width / 4 + (width - width * 13 / 14) / 6, ViewGroup.LayoutParams.WRAP_CONTENT));
                    } else {
                        myProgressBar.setLayoutParams(new ViewGroup.LayoutParams(width / 4 + (width - width * 13 / 14) / 2, ViewGroup.LayoutParams.WRAP_CONTENT));
                    }
                    
                    myProgressBar.setProgress(progress);        
                    myProgressBar.setVisibility(View.INVISIBLE);
                    myProgressBar.setId(tmpId + 321);
                    // The bar's maximum is the pack size in bytes, so publishProgress can pass raw
                    // byte totals. DownloadPackageTask also compares the final total against this
                    // maximum. A size that is not an integer throws, and the outer catch stops
                    // building further rows.
                    myProgressBar.setMax(Integer.parseInt(temp[2]));
                    
                    if (width < 290) {
                        myProgressBar.setPadding(width - width * 13 / 14, 
                                                (countDB + rowIndex) * 15
                                                + (height * 2 / 8 * (countDB + rowIndex) + 65),0, 0);
                    } else if ((width <= 720) && (!Utils.isKindleFire)) {
                        if(width > 700) {
                            myProgressBar.setPadding((width - width * 13 / 14 ) / 2 + 5,  
                                    (countDB + rowIndex) * 15
                                    + (height * 2 / 11 * (countDB + rowIndex) + 194),0, 0);
                        } else if (width > 380) {
                            // height*2/10.5 uses floating-point division. The whole sum is cast
                            // back to int only at the end.
                            myProgressBar.setPadding(width - width * 13 / 14 , 
                                    (int) ((countDB + rowIndex) * 15
                                    + (130.0 + height * 2 / 10.5 * (countDB + rowIndex))),0, 0);
                        } else {
                            myProgressBar.setPadding(width - width * 13 / 14 + (width - width * 13 / 14) / 4, 
                                                    (countDB + rowIndex) * 15
                                                    + (height * 2 / 9 * (countDB + rowIndex) + 91),0, 0);
                        }
                    } else {
                        
                        myProgressBar.setPadding((width - width * 13 / 14 ) / 2 + 40,  
                                                (countDB + rowIndex) * 15
                                                + (height * 2 / 10 * (countDB + rowIndex) + 178),0, 0);
                    }
                    
                    // An indeterminate spinner, wrapped in linLay_load2.
                    // DownloadPackageTask.onPreExecute shows the wrapper by matching its id to
                    // vGetId.
                    progBar = new ProgressBar(this);
                    progBar.setLayoutParams(new ViewGroup.LayoutParams(
                                                            ViewGroup.LayoutParams.WRAP_CONTENT, 
                                                            ViewGroup.LayoutParams.WRAP_CONTENT));
                    progBar.setId(tmpId);
                    
                    if (width < 290) {
                        progBar.setPadding((width * 13 / 14 / 4) - 30, 
                                            (countDB + rowIndex) * 15
                                            + (height * 2 / 8 * (countDB + rowIndex) + 23), 0, 0);
                    
                    } else if ((width <= 720) && (!Utils.isKindleFire)) {
                        
                        if(width > 380) {
                            progBar.setPadding((width * 13 / 14 / 4) - 69, 
                                                (countDB + rowIndex) * 15
                                                + (height * 2 / 10 * (countDB + rowIndex) + 37), 0, 0);
                        
                        } else {
                            progBar.setPadding((width * 13 / 14 / 4) - 39, 
                                                (countDB + rowIndex) * 15
                                                + (height * 2 / 9 * (countDB + rowIndex) + 33), 0, 0);
                        }
                    } else{
                        
                        progBar.setPadding((width * 13 / 14 / 4) - 50, 
                                            (countDB + rowIndex) * 15
                                            + (height * 2 / 10 * (countDB + rowIndex) + 75), 0, 0);
                    }      
                    
                    // The lock layout gets id tmpId+123, which DownloadPackageTask hides when this
                    // pack starts downloading.
                    linLay_lock= new LinearLayout(this);
                    linLay_lock.setOrientation(LinearLayout.VERTICAL);
                    linLay_lock.setLayoutParams(new ViewGroup.LayoutParams(
                                                    ViewGroup.LayoutParams.WRAP_CONTENT, 
                                                    ViewGroup.LayoutParams.WRAP_CONTENT));
                    linLay_lock.addView(lockImg);
                    linLay_lock.setId(tmpId + 123);
                    
                    frame.addView(linLay_lock);
                    
                    linLay_load2= new LinearLayout(this);
                    linLay_load2.setOrientation(LinearLayout.VERTICAL);
                    linLay_load2.setLayoutParams(new ViewGroup.LayoutParams(
                                                     ViewGroup.LayoutParams.WRAP_CONTENT, 
                                                     ViewGroup.LayoutParams.WRAP_CONTENT));
                    linLay_load2.addView(progBar);
                    // Shares the row's id. This only works because the row lives in package_layout
                    // and this wrapper in frame, and the lookups search each container separately.
                    linLay_load2.setId(tmpId);
                    linLay_load2.setVisibility(View.INVISIBLE);
                    
                    frame.addView(myProgressBar);
                    frame.addView(linLay_load2);
                    
                    // Advanced only for rows that were actually built, so index and padding maths
                    // stay continuous when entries are skipped.
                    rowIndex++;
                    tmpId++;
                }
            }
        } catch (Exception e) {
            
            // Any exception ends the loop, and the rows already added stay on screen.
            mCancelledpackg = true;
        }
    }
    
    /**
     * Builds a PLAY row for each pack in the purchase database, with image, name, description and
     * size, but no overlays and no "no ads" label. An image that fails to load leaves the
     * ImageView empty and the row is still added.
     */
    private void loadYes(){
        try {
            PurchaseDatabase mDb = new PurchaseDatabase(this);
            Cursor cursor = mDb.queryAllPurchasedItems();               
            
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    
                    ImageView imageView = new ImageView(this);
                    
                    // Uses the same storage choice and asset fallback as load, keyed by the
                    // database's pack id.
                    try {
                        File imageFile = null;
                        if (Utils.SDcardState() == 2) {
                            
                            imageFile = new File(Environment.getExternalStorageDirectory()
                                                + "/Android/data/com.melviria.bbq.usa/files/", 
                                                cursor.getString(0) + ".jpg");
                        
                        } else {
                            
                            imageFile = new File(getFilesDir() 
                                                 + "/Android/data/com.melviria.bbq.usa/files/" 
                                                 + (cursor.getString(0) + ".jpg"));
                        }
                        
                        InputStream in;
                        if(imageFile.exists()){
                            in = new FileInputStream(imageFile);
                        } else {
                            AssetManager mngr = getAssets() ;
                            in = mngr.open( cursor.getString(0) + ".jpg");
                        }
                        Bitmap bit = BitmapFactory.decodeStream(in);
                        in.close();
                        
                        // Scaled with the same width buckets as getImg2.
                        imageView.setImageDrawable(getImgYes(bit));
                        
                    } catch (Exception e) {}
                    
                    imageView.setScaleType(ScaleType.CENTER);
                    imageView.setPadding(5, 10, 10, 5);
                    
                    TextView pckgName = new TextView(this);
                    // Name and description come straight from database columns 1 and 2, without
                    // the capitalisation load applies.
                    pckgName.setText(cursor.getString(1));
                    pckgName.setTypeface(null, Typeface.BOLD);
                    pckgName.setTextColor(Color.WHITE);
                    pckgName.setShadowLayer(1, 1, 1, Color.BLACK);
                    
                    if ((width <= 720) && (!Utils.isKindleFire)) {
                        
                        pckgName.setTextSize(15);
                    
                    } else {
                        
                        pckgName.setTextSize(25);
                    }
                    
                    TextView pckgDscr = new TextView(this);
                    pckgDscr.setText(cursor.getString(2));
                    pckgDscr.setTextColor(Color.WHITE);
                    pckgDscr.setShadowLayer(1, 1, 1, Color.BLACK);
                    
                    if (width < 290) {
                        
                        pckgDscr.setTextSize(12);
                    
                    } else if ((width <= 720) && (!Utils.isKindleFire)) {
                        
                        if (width > 380) {
                            
                            pckgDscr.setTextSize(10);
                        
                        } else {
                            
                            pckgDscr.setTextSize(11); 
                        }
                    
                    } else {
                        
                        pckgDscr.setTextSize(16);
                    }
                    
                    String sizeTmp = "";
                    
                    try {
                        
                        String tmpS = Double.parseDouble(cursor.getString(3)) / 1048576 + "";
                        
                        if(tmpS.indexOf(".") > -1) {
                            
                            sizeTmp = tmpS.substring(0, tmpS.indexOf(".") + 3);
                        
                        } else {
                            
                            sizeTmp = tmpS;
                        }
                    
                    } catch (Exception e) {}
                    
                    TextView pckgSize = new TextView(this);
                    pckgSize.setText(sizeTmp + " MB");
                    pckgSize.setTypeface(null, Typeface.BOLD);
                    pckgSize.setTextColor(Color.WHITE);
                    pckgSize.setShadowLayer(1, 1, 1, Color.BLACK);
                    pckgSize.setGravity(Gravity.CENTER_HORIZONTAL);
                    
                    if ((width <= 720) && (!Utils.isKindleFire)) {
                        pckgSize.setTextSize(8);                   
                    } else {
                        pckgSize.setTextSize(15);
                    }
                    
                    // PLAY rows use the R.anim.myanimprice rotation, not the BUY one.
                    RotateAnimation ranim = (RotateAnimation) AnimationUtils.loadAnimation(BBQPackage.this, R.anim.myanimprice);
                    ranim.setFillAfter(true);
                    
                    TextView pckgPrice = new TextView(this);
                    pckgPrice.setAnimation(ranim);
                    pckgPrice.setTypeface(null, Typeface.BOLD);
                    pckgPrice.setTextColor(Color.WHITE);
                    pckgPrice.setShadowLayer(1, 1, 1, Color.BLACK);
                    pckgPrice.setGravity(Gravity.CENTER_VERTICAL);
                    pckgPrice.setText("PLAY");
                    
                    if ((width > 720) || (Utils.isKindleFire)) {
                        pckgPrice.setTextSize(21);
                    }
                    
                    linLay_Base = new LinearLayout(this);
                    linLay_Base.setBaselineAligned(false);
                    
                    if (width < 290) {
                        linLay_Base.setLayoutParams(new LinearLayout.LayoutParams(width * 13 / 14, height * 2 / 8));
                    } else if (width > 380) {
                        linLay_Base.setLayoutParams(new LinearLayout.LayoutParams(width * 13 / 14, height * 2 / 10));
                    } else {
                        linLay_Base.setLayoutParams(new LinearLayout.LayoutParams(width * 13 / 14, height * 2 / 9));
                    }            
                    
                    if (Utils.themeActual == 5) {
                        
                        linLay_Base.setBackgroundResource(R.drawable.button_spring);
                    
                    } else if (Utils.themeActual == 6) {
                        
                        linLay_Base.setBackgroundResource(R.drawable.button_christmas);
                    
                    } else if (Utils.themeActual == 4) {
                        
                        linLay_Base.setBackgroundResource(R.drawable.button_patrick);
                    
                    } else if (Utils.themeActual == 3) {
                        
                        linLay_Base.setBackgroundResource(R.drawable.button_ornament);
                    
                    } else if (Utils.themeActual == 2) {
                        
                        linLay_Base.setBackgroundResource(R.drawable.button_notebook);
                    
                    } else if (Utils.themeActual == 1) {
                        
                        linLay_Base.setBackgroundResource(R.drawable.button_valentine);
                    
                    } else if (Utils.themeActual == 8) {
                        
                        linLay_Base.setBackgroundResource(R.drawable.button_summer);
                    
                    } else{
                        
                        linLay_Base.setBackgroundResource(R.drawable.button_classic);
                    } 
                    
                    linLay_Base.setOrientation(LinearLayout.HORIZONTAL);
                    linLay_Base.setGravity(Gravity.LEFT);
                    
                    // PLAY rows open the pack through btnListener.
                    linLay_Base.setOnClickListener(btnListener);
                    
                    LinearLayout linLay_txt = new LinearLayout(this);
                    linLay_txt.setOrientation(LinearLayout.VERTICAL);
                    linLay_txt.setGravity(Gravity.LEFT);
                    linLay_txt.addView(pckgName);
                    linLay_txt.setPadding(0, 5, 0 ,0);
                    linLay_txt.addView(pckgDscr);
                    linLay_txt.setLayoutParams(new ViewGroup.LayoutParams(width * 13 / 14 / 2, ViewGroup.LayoutParams.WRAP_CONTENT));
                
                    LinearLayout linLay_img = new LinearLayout(this);
                    
                    try {
                        linLay_img.removeAllViews();
                    } catch (Exception e) {}
                    
                    linLay_img.setOrientation(LinearLayout.VERTICAL);
                    linLay_img.setGravity(Gravity.CENTER_HORIZONTAL);
                    try {
                        linLay_img.addView(imageView);
                    } catch (Exception e) {}
                    linLay_img.addView(pckgSize);
                    linLay_img.setLayoutParams(new ViewGroup.LayoutParams(    ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                    
                    LinearLayout linLay_price = new LinearLayout(this);
                    linLay_price.setOrientation(LinearLayout.VERTICAL);
                    linLay_price.setGravity(Gravity.RIGHT);
                    linLay_price.addView(pckgPrice);
                    linLay_price.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
                    
                    linLay_Base.addView(linLay_img);
                    linLay_Base.addView(linLay_txt);
                    linLay_Base.addView(linLay_price);
                    
                    // The id is recorded in both maps so btnListener can turn it back into the
                    // pack id.
                    linLay_Base.setId(tmpId);
                    
                    pckgIdName.put(tmpId, cursor.getString(0));
                    pckgNameId.put(cursor.getString(0), tmpId);
                    
                    TextView tvMid = new TextView(this);
                    tvMid.setText("");
                    tvMid.setHeight(15);
                    
                    // Each row is inserted at the top, so rows appear in reverse cursor order. For
                    // example, cursor rows A then B show as B above A.
                    package_layout.addView(linLay_Base, 0);
                    package_layout.addView(tvMid, 1);
                    
                    tmpId++;
                }
            }            
            // The cursor and database are closed only on the success path. An exception goes to
            // the catch, which prints the stack trace.
            cursor.close();
            mDb.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Click handler for BUY rows. It sets flagRestore to 3 so that the PURCHASED callback
     * downloads just this pack, and stores the row's pack id and view id for DownloadPackageTask.
     */
    private View.OnClickListener btnListenerLoad = new View.OnClickListener() {
        public void onClick(View v) {
            flagRestore = 3;
            mCancelledpackg = true;
            if(Utils.soundOnOff == 0) {
                try {
                    soundEngine.playSound_bounce();
                } catch (Exception e) {}
            }
            // vGetId must be set before any download starts, because
            // DownloadPackageTask.onPreExecute uses it to find this row's overlays.
            vGetName = pckgIdName.get(v.getId()).trim();
            vGetId = v.getId() ;
            
            // With PurchasingManager billing, a purchase is requested only when online; otherwise
            // the no-connection dialog is shown.
            if (Utils.isAmazonBilling) {
                if (utils.isInternetConnectionAvailable(BBQPackage.this)) {
                    PurchasingManager.initiatePurchaseRequest(vGetName);
                } else {
                    showInternetDisable();
                }
            }
            
            if(!Utils.isAmazonBilling) {
                // The in-house billing path. If requestPurchase returns false, the
                // billing-not-supported dialog is shown.
                if (!mBillingService.requestPurchase(vGetName.trim(), null)) {
                    showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
                }
            }
        }
    };
    
    /**
     * View id and pack id of the last BUY row tapped. They are read by
     * DownloadPackageTask.onPreExecute.
     */
    int vGetId = 0;
    String vGetName = "0";
    
    /**
     * Scales a bitmap to a square whose side depends on screen width: width/8 below 290, width/4
     * for 381–700, and width/5 otherwise. The aspect ratio is not kept. For example, at width 480
     * a 240x180 image is scaled by 0.5 and 0.667 to 120x120. Returns null if scaling throws, for
     * example when bit is null.
     */
    private BitmapDrawable getImgYes(Bitmap bit) {
        
        // The integer division happens before the value is widened to double, so w is always a
        // whole number.
        double w = width / 5;
        
        if (width < 290) {
            
            w = width / 8;
        
        } else if (width > 700) {
            
            w = width / 5;
        
        } else if (width > 380) {
            
            w = width / 4;
        }
        
        Bitmap resizedBitmap = null;
        BitmapDrawable drawable = null;
        try {
            // These locals shadow the screen-size fields. The target side w was already worked out
            // from the fields above.
            int width = bit.getWidth();
            int height = bit.getHeight();
            
            int newWidth = (int) w;
            int newHeight = (int) w;
            
            float scaleWidth = ((float) newWidth) / width;
            float scaleHeight = ((float) newHeight) / height;
            
            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleHeight);
            
            // The matrix applies the scale, and filtering is turned on for smoother resizing.
            resizedBitmap = Bitmap.createBitmap(bit, 0, 0, width, height, matrix, true);
            drawable = new BitmapDrawable(resizedBitmap);        
        
        } catch (Exception e) {}
        
        return drawable;
    }
    
    /**
     * Back opens the confirmation dialog. Escape goes straight to BBQHome, and the dialog also
     * uses it. Volume keys adjust the music stream. Only the volume keys return true.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            
            eventTmp=event;
            yesNoDialogBack();
        
        } else if (keyCode == KeyEvent.KEYCODE_ESCAPE) {
            
            // The escape branch is also reached from the dialog's second button, which passes a
            // null event.
            mCancelledpackg = true;
            mCancelled2 = true;
            
            Intent intent = new Intent(BBQPackage.this, BBQHome.class);
            startActivity(intent);
            finish();
        
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            
            audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                    AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
            handled = true;
        
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            
            audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                    AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
            handled = true;
        }
                
        // false for every key except the volume keys.
        return handled;
    }
    
    KeyEvent eventTmp;
    
    /**
     * Builds and shows a non-cancelable dialog from R.layout.dialog. Button02345 only dismisses
     * it. Button023456 resets the quiz counters in Utils and then goes home through onKeyDown.
     */
    private void yesNoDialogBack() {
        
        View textEntryView = LayoutInflater.from(BBQPackage.this).inflate(
                R.layout.dialog, null);
        
        Button but = (Button) textEntryView.findViewById(R.id.Button02345);
        Button but2 = (Button) textEntryView.findViewById(R.id.Button023456);
        
        // setCancelable(false) means only the two buttons can close the dialog.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(BBQPackage.this);
        alertDialogBuilder.setView(textEntryView).setCancelable(false);
        alertBack = alertDialogBuilder.create();
        
        alertBack.show();
        
        but.setOnClickListener(new OnClickListener() {
            
            public void onClick(View arg0) {
                if(Utils.soundOnOff == 0) {
                    try {
                        soundEngine.playSound_bounce();
                    } catch (Exception e) {}
                }
                try {
                    alertBack.dismiss();
                } catch (Exception e) {}
                
                // key code not handled by onKeyDown, so only the dialog closes
                BBQPackage.this.onKeyDown(KeyEvent.KEYCODE_BUTTON_MODE, null);
            }
        });
        
        but2.setOnClickListener(new OnClickListener() {
            
            public void onClick(View arg0) {
                if(Utils.soundOnOff == 0) {
                    try {
                        soundEngine.playSound_bounce();
                    } catch (Exception e) {}
                }
                try {
                    alertBack.dismiss();
                } catch (Exception e) {}
                
                // Clears quiz progress kept in Utils so the next game starts at round 1 with no
                // score.
                Utils.countAnswers = 0;
                Utils.countQuestion = 0;
                Utils.countQuestionXML = 0;
                Utils.countRound = 1;
                Utils.scoreTxt = 0;
                Utils.scoreTxtRound = 0;
                Utils.id = 0;
                
                // Reuses the escape branch to mark the screen cancelled, open BBQHome and finish
                // this activity.
                BBQPackage.this.onKeyDown(KeyEvent.KEYCODE_ESCAPE, null);
            }
        });
    }
    
    /**
     * Managed dialogs created the first time showDialog is called with each id. Unknown ids return
     * null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        
        Dialog dialog;
        
        switch (id) {
        
            case DIALOG_CANNOT_CONNECT_ID:
            
                dialog = createDialog(R.string.cannot_connect_title, R.string.cannot_connect_message);
                break;
            
            case DIALOG_BILLING_NOT_SUPPORTED_ID:
            
                dialog = createDialog(R.string.billing_not_supported_title, R.string.billing_not_supported_message);
                break;
           
            default:
                
                dialog = null;
                break; 
        }
        
        return dialog;
    }
    
    /**
     * Builds a non-cancelable warning dialog. OK just closes it; the "learn more" button opens the
     * help URL, with locale placeholders filled, in whatever activity handles ACTION_VIEW.
     */
    private Dialog createDialog(int titleId, int messageId) {
        
        // The URL is filled in and parsed once, when the dialog is built, and the click listener
        // captures it.
        String helpUrl = replaceLanguageAndRegion(getString(R.string.help_url));
    
        Log.i(TAG, helpUrl);
    
        final Uri helpUri = Uri.parse(helpUrl);
    
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
    
        builder.setTitle(titleId)
                .setIcon(android.R.drawable.stat_sys_warning)
                .setMessage(messageId)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(R.string.learn_more, 
                        new DialogInterface.OnClickListener() {
                    
                    public void onClick(DialogInterface dialog, int which) {
                        
                        Intent intent = new Intent(Intent.ACTION_VIEW, helpUri);
                        startActivity(intent);
                    }
                });
        
        return builder.create();
    }
    
    /**
     * Fills %lang% and %region% with the default locale's language and country in lower case. For
     * example, in locale en_US "help?hl=%lang%&gl=%region%" becomes "help?hl=en&gl=us". Strings
     * without either placeholder are returned unchanged.
     */
    private String replaceLanguageAndRegion(String str) {
        
        if (str.contains("%lang%") || str.contains("%region%")) {
            
            Locale locale = Locale.getDefault();
            str = str.replace("%lang%", locale.getLanguage().toLowerCase());
            str = str.replace("%region%", locale.getCountry().toLowerCase());
        }
        
        return str;
    }
    
    /**
     * Called by the observer when flagRestore is 3. The arguments are passed in the order
     * doInBackground reads them, data[0] to data[3].
     */
    public void downloadPackage(String itemId, String signedData, String signature, String notifyId)  {
        
        new DownloadPackageTask().execute(itemId, signedData, signature, notifyId);
    }
    
    /**
     * Pack id currently being handled. It is shared by both download tasks, saveDB, changeMessage
     * and the restore parsers, so whichever of them ran last decides its value.
     */
    String themeId = "";
    String signedData = "";
    String signature = "";
    /**
     * Notification id of the purchase, sent back through sendConfirmNotification when a
     * single-pack download ends.
     */
    String notifyId;
    /**
     * Built up by restorePacksTitle as newline-separated pack names and shown in the restore
     * dialog's message. It is only appended to.
     */
    String title = "";
    
    /**
     * Counts retries of DownloadPackageTask, with a limit of 15 in onPostExecute.
     */
    int coundDwl = 0;
    
    /**
     * Retitles the restore dialog with the part of themeId after its last dot. For example,
     * "a.b.usa" gives "usa"; an id without a dot is used whole, since lastIndexOf returns -1. It
     * runs through runOnUiThread because the dialog is a view object.
     */
    private Runnable changeMessage = new Runnable() {
        @Override
        public void run() {
            String packageID = themeId.substring(themeId.lastIndexOf(".")+1,themeId.length());
            dialog.setTitle("Downloading " + packageID + " pack");                
        }
    };
    
    /**
     * Downloads one bought pack. It resumes any partial archive, accepts the result when the byte
     * total is close enough to the listed size, then unzips it and records the pack. Failures are
     * retried by onPostExecute.
     */
    public class DownloadPackageTask extends AsyncTask<String, Integer, Boolean> {
        
        /**
         * Prepares the screen on the main thread before the download: shows the tapped row's
         * spinner and bar, hides its lock, and disables the list and both buttons.
         */
        protected void onPreExecute() {

            try {
                
                // Fading from 0.5 to 0.5 with fill-after holds the views at half opacity, marking
                // them disabled while the download runs.
                AlphaAnimation alphaDown = new AlphaAnimation(0.5f, 0.5f);
                alphaDown.setFillAfter(true);
               
                // Frame child with id vGetId is the spinner wrapper linLay_load2. The row of the
                // same id is in package_layout, not in the frame.
                for (int i=0; i<frame.getChildCount(); i++) {
                    if (frame.getChildAt(i).getId() == vGetId) {
                        frame.getChildAt(i).setVisibility(View.VISIBLE);
                    }
                }
                
                for (int i=0; i<frame.getChildCount(); i++) {
                    if (frame.getChildAt(i).getId() == vGetId + 123) {
                        frame.getChildAt(i).setVisibility(View.INVISIBLE);
                    }
                }              
                
                // myProgressBar is pointed at the tapped row's bar. Otherwise it would still be
                // the last bar built in load, and doInBackground's size check and onProgressUpdate
                // would use the wrong maximum and bar.
                for (int i=0; i<frame.getChildCount(); i++) {
                    if (frame.getChildAt(i).getId() == vGetId + 321) {
                        frame.getChildAt(i).setVisibility(View.VISIBLE);
                        myProgressBar = (ProgressBar) frame.getChildAt(i);
                    }
                }
                
                // Every list child is disabled. Only the tapped row is spared the fade, so it
                // stands out.
                for (int i=0; i<package_layout.getChildCount(); i++) {
                    
                    if (package_layout.getChildAt(i).getId() == vGetId) {
                        package_layout.getChildAt(i).setEnabled(false);
                    
                    } else {
                        package_layout.getChildAt(i).setEnabled(false);
                        package_layout.getChildAt(i).startAnimation(alphaDown);
                    }
                }
                
                backbtn.setEnabled(false);
                backbtn.startAnimation(alphaDown);
                
                restorebtn.setEnabled(false);
                restorebtn.startAnimation(alphaDown);
                
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    
        @Override
        protected Boolean doInBackground(String... data) {
        
            // Kept in fields rather than locals because saveDB reads themeId, and the retry in
            // onPostExecute reads them all after this method returns.
            themeId = data[0];
            signedData = data[1];
            signature = data[2];
            notifyId = data[3];
            
            // A false return here counts as a failed attempt, so onPostExecute schedules a retry.
            if (!isPackageFileName(themeId)) {
                return false;
            }
            
            // Hides the size label of the pack being downloaded; keys are compared ignoring case.
            // Views change on the main thread only.
            for (Map.Entry<String, TextView> entry : pckgSizeView.entrySet()) {
                Log.v("zrb", "entry.getKey()"+entry.getKey());
                Log.v("zrb", "entry.getValue()"+entry.getValue()+"");
                // Case is ignored, so an id differing only in letter case still hides the label.
                if (entry.getKey().equalsIgnoreCase(themeId)) {
                    final TextView sizeView = entry.getValue();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            sizeView.setVisibility(View.INVISIBLE);
                        }
                    });
                }
            }
            
            // Stays 0 if the connection fails before the existing file length is read. The size
            // check below then fails and the attempt is retried.
            int downloadedSize = 0;
            int currFileSize = 0;
            
            File file = null;
                 
            try {
                // Same storage choice as load and loadYes, so the unzipped pack and the jpg from
                // saveDB end up where the list looks for them.
                if (Utils.SDcardState() == 2) {
                    
                    File targetDirector = new File(Environment.getExternalStorageDirectory(), 
                                                   "/Android/data/com.melviria.bbq.usa/files/");
                    targetDirector.mkdirs();
                    file = new File(targetDirector, themeId + ".zip");
                                
                } else {
                    File targetDirector = new File(getFilesDir(), "/Android/data/com.melviria.bbq.usa/files/");
                    targetDirector.mkdirs();
                    
                    file = new File (targetDirector, themeId + ".zip");
                }
                
                // The server is sent the purchase proof and chooses what to stream back. The Range
                // header above asks only for the bytes after those already on disk.
                URL u = new URL(Utils.BBQ_GET_PACKS);
                HttpURLConnection urlConnection = (HttpURLConnection) u.openConnection();
               
                // resume a partly downloaded archive
                urlConnection.setRequestProperty("Range","bytes=" + file.length() + "-");
                
                try {
                    // The count starts at the bytes already saved, so the total can be compared
                    // with the full pack size. For example, 400000 bytes on disk plus 600000
                    // received makes 1000000.
                    currFileSize = Integer.parseInt(file.length()+"");
                    downloadedSize = currFileSize;
                } catch (Exception e) {}               
                
                // setDoOutput makes this a request with a body. The body is the form-style text
                // written below.
                urlConnection.setDoOutput(true);
                OutputStreamWriter writer = new OutputStreamWriter(urlConnection.getOutputStream());
                
                Log.v("zrb", "Event on buy: productId=" + themeId);
                
                writer.write("signedData=" + signedData + "&signature=" + signature + "&productId=" + themeId);
                writer.flush();
                urlConnection.connect();
    
                // Append mode puts resumed bytes after the part already saved.
                OutputStream myOutput = new BufferedOutputStream(new FileOutputStream(file, true));                
                InputStream inputStream = urlConnection.getInputStream();
            
                byte[] buffer = new byte[1024];
                int bufferLength = 0;
                
                // Progress is published after every buffer of up to 1024 bytes. The total includes
                // the resumed part, matching the bar's maximum in bytes.
                while ((bufferLength = inputStream.read(buffer)) > 0 ) {
                    
                    myOutput.write(buffer, 0, bufferLength);
                    downloadedSize += bufferLength;
                    publishProgress(downloadedSize);
                    coundDwl = 0;
                }
                
                inputStream.close();            
                
                myOutput.flush();
                myOutput.close();               
                
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            Boolean flag = false; 
            // Accepted when the total equals the listed size, or differs by less than 100 bytes
            // either way. For example, with a maximum of 1000000, a total of 999950 (difference
            // -50) is accepted, while 999900 (difference -100) is not.
            if (downloadedSize == myProgressBar.getMax()) 
            {
                flag = true;
                
                // Unzipped beside the archive, on external or internal storage alike.
                File dir = new File(file.getParentFile(), themeId + "/");
                        
                UnzipFile unzipFile = new UnzipFile(file, dir);
                unzipFile.unzip();               
                unzipFile.deleteArchive();
            
            } else if(downloadedSize - myProgressBar.getMax() < 100 
                    && downloadedSize - myProgressBar.getMax() > -100)
            {
                // Same unpack steps as the exact-size branch. A rejected total leaves the archive
                // in place, so the next attempt resumes from its length.
                flag = true;
            
                File dir = new File(file.getParentFile(), themeId + "/");
                        
                UnzipFile unzipFile = new UnzipFile(file, dir);
                unzipFile.unzip();                
                unzipFile.deleteArchive();
            }
            
            // The pack image is fetched and the pack recorded here, off the main thread.
            if (flag) {
                saveDB();
            }
            
            return flag;
        }
        
        /**
         * Runs on the main thread with the latest byte total.
         */
        protected void onProgressUpdate(Integer... progress) {
            
            myProgressBar.setProgress(progress[0]);
        }
    
        /**
         * On success, which doInBackground has recorded with the pack image, tells the user and
         * logs the purchase. The confirm notification is sent whether or not the download succeeded.
         * Every ending other than a retry restarts this activity, so the list is rebuilt from the
         * database.
         */
        protected void onPostExecute(Boolean result) {
        
            // True until a successful result clears it. It then chooses between retrying,
            // reporting failure and reloading the screen.
            boolean flagDwn = true;
            
            if (result) {
                
                flagDwn = false;
                
                Toast.makeText(BBQPackage.this, "Downloaded successfully!", Toast.LENGTH_LONG).show();
                
                logPurchasePackage("Name", themeId);
            }
            
            // Sent on every ending, including each failed attempt that goes on to retry.
            sendConfirmNotification(notifyId);
            
            try {
                // Billing is released here before a possible retry. Exceptions, for example when
                // nothing is registered, are only printed.
                ResponseHandler.unregister(mDungeonsPurchaseObserver);
                mBillingService.unbind();
            } catch (Exception e) {
                e.printStackTrace();
            }
           
            // A failed attempt starts a new task with the stored themeId, signedData, signature
            // and notifyId 3 s later. After 15 failed attempts in a row that received no data, it
            // gives up and reloads the screen. The wait is posted, so the main thread goes on.
            if (flagDwn && coundDwl < 15) {
                
                coundDwl++;
                
                mHandler.postDelayed(new Runnable() {
                    public void run() {
                        downloadPackage(themeId, signedData, signature, notifyId);
                    }
                }, 3000);
            
            } else if (flagDwn){
                
                // Fifteen failed attempts ended the retries. The counter is reset and the screen
                // rebuilt so the user can try again.
                Toast.makeText(BBQPackage.this, "Downloaded failed!", Toast.LENGTH_LONG).show();
                coundDwl = 0;
                Intent intent = new Intent(BBQPackage.this, BBQPackage.class);
                startActivity(intent);
                finish();
            
            } else {
                
                // On success the activity restarts, and onCreate moves the pack into the PLAY rows
                // from the database.
                coundDwl = 0;
                Intent intent = new Intent(BBQPackage.this, BBQPackage.class);
                startActivity(intent);
                finish();
            }
        }
    }
    
    /**
     * Starts BillingService with the confirm action and a one-element array holding the
     * notification id. Any exception is ignored.
     */
    public void sendConfirmNotification(String notifyId) {
       
        try {
        
            Intent intent = new Intent("com.melviria.bbq.CONFIRM_NOTIFICATION");
            intent.setClass(this, BillingService.class);
            intent.putExtra("notification_id", new String[] {notifyId});
            startService(intent);
        
        } catch (Exception e) {}
    }
    
    /**
     * Parses the signed data's "orders" array. For each productId still in listPackage, it adds
     * "\n - " and the part after the last dot to title. themeId is left holding the last order's
     * id.
     */
    public void restorePacksTitle(String signedData) {
        
        try {
            
            JSONObject jObject = new JSONObject(signedData);
            JSONArray jPacksArray = jObject.getJSONArray("orders");
            
            int numPacks = jPacksArray.length();
            for (int j = 0; j < numPacks; j++) {
                JSONObject jElement = jPacksArray.getJSONObject(j);
                
                themeId = jElement.getString("productId");
                                
                for (int i=0; i<listPackage.size(); i++) {
                   
                    // Only orders for packs not yet in the database are listed, since onCreate
                    // removed owned packs from listPackage.
                    if (listPackage.get(i).split("\t")[0].equals(themeId)) {
                        
                        String packageID = themeId.substring(themeId.lastIndexOf(".")+1,themeId.length());
                        title += "\n - " + packageID;
                    }
                }              
            }            
        } catch (Exception e) {}
    }
    
    /**
     * Starts the bulk re-download. restorePacksTitle must run first so the dialog's message lists
     * the packs.
     */
    public void downloadPackageRestore(String itemId, String signedData, String signature, String notifyId) {
        
        new DownloadPackageTaskRestore().execute(itemId, signedData, signature, notifyId);
    }
    
    /**
     * Re-downloads every restored order that is still unowned, one after another, with a shared
     * progress dialog. It always finishes by restarting the activity.
     */
    public class DownloadPackageTaskRestore extends AsyncTask<String, Integer, Boolean> { 
        JSONObject jObject;
        JSONArray jPacksArray = null;
        int numPacks = 0;
        
        /**
         * Shows the activity-wide dialog with the pack list built by restorePacksTitle.
         * changeMessage and onProgressUpdate later update it.
         */
        protected void onPreExecute() {
            
            dialog  = new ProgressDialog(BBQPackage.this);
            // The horizontal style is the one that shows setMax and setProgress.
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setCancelable(false);
            dialog.setTitle("Downloading...");
            dialog.setMessage("The following packs will be re-downloaded and installed: " + title);  
            dialog.show();
        }
    
        @Override
        protected Boolean doInBackground(String... data) {
        
            themeId = data[0];
            // These locals hide the fields of the same names, so this task leaves the single-pack
            // retry state alone.
            String signedData = data[1];
            String signature = data[2];
            notifyId = data[3];
            
            try {
                
                // If parsing fails, numPacks stays 0: nothing is downloaded and the task still
                // ends by restarting the activity.
                jObject = new JSONObject(signedData);
                jPacksArray = jObject.getJSONArray("orders");
                numPacks = jPacksArray.length();
            
            } catch (JSONException e) {
                e.printStackTrace();
            }                
            
            try {
            
            // Each order is matched to its listPackage entry. Packs not listed, that is already
            // owned or unknown, are skipped.
            for (int j = 0; j < numPacks; j++) {
                JSONObject jElement = jPacksArray.getJSONObject(j);
                
                    themeId = jElement.getString("productId");
                    
                    boolean flag = false;
                    for (int i=0; i<listPackage.size(); i++) {
                       
                        String temp[] = listPackage.get(i).split("\t");
                        if (temp[0].equals(themeId)) {
                            flag = true;
                            // The dialog works in KiB so large byte sizes fit its range. For
                            // example, 2048000 bytes gives a maximum of 2000, and onProgressUpdate
                            // divides byte totals by 1024 the same way.
                            dialog.setMax(Integer.parseInt(temp[2])/1024);
                            dialog.setProgress(0);
                            runOnUiThread(changeMessage);
                        }
                    }
                    // Only ids that resolve to a file directly inside the pack directory are
                    // downloaded.
                    if (flag && isPackageFileName(themeId)) {
                        try {
                            int downloadedSize = 0;
                            // No Range header is sent, so the server sends the whole archive.
                            URL u = new URL(Utils.BBQ_GET_PACKS);
                            HttpURLConnection urlConnection = (HttpURLConnection) u.openConnection();
                            urlConnection.setDoOutput(true);
                            OutputStreamWriter writer = new OutputStreamWriter(urlConnection.getOutputStream());
                            
                            writer.write("signedData=" + signedData + "&signature=" + signature + "&productId=" + themeId);
                            writer.flush();
                            urlConnection.connect();
                
                            File file = null;
                            
                            if (Utils.SDcardState() == 2) {
                                            
                                File targetDirector = new File(Environment.getExternalStorageDirectory(), 
                                                               "/Android/data/com.melviria.bbq.usa/files/");
                                targetDirector.mkdirs();
                                
                                file = new File(targetDirector, themeId + ".zip");
                            } else {
                                File targetDirector = new File(getFilesDir(), "/Android/data/com.melviria.bbq.usa/files/");
                                targetDirector.mkdirs();
                                
                                file = new File (targetDirector, themeId + ".zip");
                            }
                            
                            // The whole archive comes, so any part left by an earlier download is
                            // replaced, not appended to.
                            OutputStream myOutput = new BufferedOutputStream(new FileOutputStream(file, false));                
                            InputStream inputStream = urlConnection.getInputStream();
                        
                            byte[] buffer = new byte[1024];
                            int bufferLength = 0;
                            
                            // Progress is published as a byte total. onProgressUpdate scales it to
                            // KiB to match the dialog's maximum.
                            while ((bufferLength = inputStream.read(buffer)) > 0 ) {
                                myOutput.write(buffer, 0, bufferLength);
                                downloadedSize += bufferLength;
                                publishProgress(downloadedSize);
                            }
                            inputStream.close();            
                            
                            myOutput.flush();
                            myOutput.close();                
                            writer.close();
                            
                            // Unzipped into a folder named after the pack, next to the archive;
                            // the archive is then deleted.
                            File dir = new File(file.getParentFile(), themeId + "/");
                                     
                            UnzipFile unzipFile = new UnzipFile(file, dir);
                            unzipFile.unzip();                    
                            unzipFile.deleteArchive();
                
                            // Runs for each pack, so every restored pack gets its image and
                            // database record before the next one starts. An exception skips only
                            // the current pack.
                            saveDB();
                        
                        } catch (Exception e) {
                            e.printStackTrace();
                        }  
                    }                 
            }                
            } catch (JSONException e) {}
            
            // Always true, whatever happened to each pack.
            return true;
        }    
    
        protected void onProgressUpdate(Integer... progress) {
            
            dialog.setProgress(progress[0]/1024);
        }
    
        /**
         * Closes the dialog if it is still showing, releases billing, and restarts the activity so
         * the restored packs appear as PLAY rows.
         */
        protected void onPostExecute(Boolean result) {
           
            try {
            
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (Exception e) {}
            
            try {
                ResponseHandler.unregister(mDungeonsPurchaseObserver);
                mBillingService.unbind();
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            Intent intent = new Intent(BBQPackage.this, BBQPackage.class);
            startActivity(intent);
            finish();
        }
    }
    
    /**
     * Records the pack named by themeId. It copies name, description and size from its listPackage
     * entry, downloads the image at field [1] into the pack directory as themeId.jpg, and writes
     * the database row. Called from both download tasks' background threads.
     */
    private void saveDB() {
        
        try {
            
        String name = "";
        String desc= "";
        String size = "";
        
        for (int i=0; i<listPackage.size(); i++) {
            
            String temp[] = listPackage.get(i).split("\t");
            
            // If no entry matches, name, description and size stay empty, and the record below is
            // still written with those empty values.
            if (temp[0].equals(themeId)) {
                
                name = temp[3];
                desc = temp[4];
                size = temp[2];                        
                
                try {
                    // An image download failure is only printed. The database record is still
                    // written after the loop.
                    URL url_value = new URL(temp[1].trim());
                    URLConnection ucon = url_value.openConnection();
                    InputStream inputStream = ucon.getInputStream();
                
                    File file = null;
                    
                    // Same storage choice as the archives, so load and loadYes find the jpg on
                    // their next run.
                    if (Utils.SDcardState() == 2) {
                                    
                        File targetDirector = new File(Environment.getExternalStorageDirectory(), 
                                                       "/Android/data/com.melviria.bbq.usa/files/");
                        targetDirector.mkdirs();
                        
                        file = new File(targetDirector, themeId + ".jpg");
                    } else {
                        File targetDirector = new File(getFilesDir(), "/Android/data/com.melviria.bbq.usa/files/");
                        targetDirector.mkdirs();
                        
                        file = new File (targetDirector, themeId + ".jpg");
                    }
                    
                    // Overwrites any earlier image for this pack.
                    OutputStream myOutput = new BufferedOutputStream(new FileOutputStream(file, false));                
                
                    byte[] buffer = new byte[1024];
                    int bufferLength = 0;
                    
                    while ((bufferLength = inputStream.read(buffer)) > 0 ) {
                        myOutput.write(buffer, 0, bufferLength);
                    }
                    inputStream.close();
                    
                    myOutput.flush();
                    myOutput.close();
                
                } catch (Exception e) {
                    e.printStackTrace();
                } 
            }
        }
        
        // Written after the image attempt, so a pack can appear as PLAY without its downloaded
        // image. loadYes then falls back to an asset of the same name or no image.
        PurchaseDatabase mDb = new PurchaseDatabase(BBQPackage.this);
        
        mDb.updatePurchase(themeId, name, desc, size);                
        mDb.close();                
        } catch (Exception e) {e.printStackTrace();}
    }
    
    /**
     * Receives in-house billing callbacks on the handler from onCreate. Only the PURCHASED state
     * acts, and flagRestore decides what happens.
     */
    private class DungeonsPurchaseObserver extends PurchaseObserver {
        public DungeonsPurchaseObserver(Handler handler) {
            super(BBQPackage.this, handler);
        }
        
        /**
         * An unsupported result shows the same dialog as a refused purchase request.
         */
        public void onBillingSupported(boolean supported) {
            if (!supported) {
                showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
            }
        }
        
        /**
         * Called for every purchased item. flagRestore 3 downloads the tapped pack. 1 starts the
         * bulk re-download. 5 only counts restorable packs. Other values ignore the callback.
         */
        public void onPurchaseStateChange(Consts.PurchaseState purchaseState,
                    String itemId, long purchaseTime, String developerPayload, 
                    String signedData, String signature, String notifyId ) {
            
            if (purchaseState == Consts.PurchaseState.PURCHASED) {
                
                if (flagRestore == 3) {
                    
                    downloadPackage(itemId, signedData, signature, notifyId);
                    
                } else if(flagRestore == 1) {
                    // Switching to 2 before starting means later callbacks of the same restore do
                    // nothing, so the bulk task starts only once.
                    flagRestore = 2;
                    restorePacksTitle(signedData);
                    downloadPackageRestore(itemId, signedData, signature, notifyId);
                    
                } else if(flagRestore == 5) {
                    // Changed to 2 first so only the first callback shows the restore offer.
                    flagRestore = 2;
                    restorePacksInfo(signedData);
                    return;
                }
            }
        }
        
        /**
         * Purchase-request and restore responses are ignored. Everything is driven by purchase
         * state changes.
         */
        public void onRequestPurchaseResponse(BillingService.RequestPurchase request,
                Consts.ResponseCode responseCode) {
        }
        
        public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,  Consts.ResponseCode responseCode) {
        }
    }
    
    /**
     * Counts orders whose productId is still in listPackage, meaning paid for but not yet in the
     * database. If any are found, it reveals the restore button and shows the offer dialog with
     * that count. Parse errors are ignored.
     */
    private void restorePacksInfo(String signedData) {
        try {
            int flag = 0;
            JSONObject jObject = new JSONObject(signedData);
            JSONArray jPacksArray = jObject.getJSONArray("orders");
            
            int numPacks = jPacksArray.length();
            for (int j = 0; j < numPacks; j++) {
                JSONObject jElement = jPacksArray.getJSONObject(j);
                
                themeId = jElement.getString("productId");
                                
                // An id that appears in more than one listPackage entry is counted once for each
                // entry.
                for (int i=0; i<listPackage.size(); i++) {
                   
                    if (listPackage.get(i).split("\t")[0].equals(themeId)) {
                        flag++;
                    }
                }
            }
            
            if (flag > 0) {
                restorebtn_l = (ViewGroup) findViewById(R.id.restorebtn_l);
                utils.applyRotation(1, 360, 90, restorebtn_l, 0, restorebtn);
                restorePacksInfoDialog(flag);
            }
        } catch (Exception e) {}
    }
    
    /**
     * Container of the restore button. It is set in restorePacksInfo and hidden once the user
     * accepts the restore.
     */
    ViewGroup restorebtn_l;
    
    /**
     * Shows a non-cancelable message with the pack count. Accepting runs a restore with
     * flagRestore 1, so the observer re-downloads the packs; declining only closes the dialog.
     */
    public void restorePacksInfoDialog(int flag) {
        String info;
        
        // Singular wording for exactly one pack. For example, a count of 3 gives "There are 3
        // packages waiting to be restored...".
        if (flag == 1) {
        
            info = "There is 1 package waiting to be restored. You will NOT be charged.";
        
        } else {
        
            info = "There are " + flag + " packages waiting to be restored. You will NOT be charged.";
        }
        
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(info).setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.lblRestorePacks),
                    new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Setting the flag before restoreTransactions means the callbacks that
                        // follow start DownloadPackageTaskRestore rather than showing this offer
                        // again.
                        flagRestore = 1;
                        mBillingService.restoreTransactions();
                        dialog.cancel();
                        try {
                            // Exceptions, for example when the container was never looked up, are
                            // ignored.
                            restorebtn_l.setVisibility(View.GONE);
                        } catch (Exception e) {}
                    }
                });
        alertDialogBuilder.setNegativeButton(getResources().getString(R.string.lblBack),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                
        AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }
    
    /**
     * Same square scaling as getImgYes, used for BUY rows. For example, at width 320 the side is
     * 320/5 = 64, because 290–380 uses the default fifth.
     */
    private BitmapDrawable getImg2(Bitmap bit) {
        
        double w = width / 5;
        
        if (width < 290) {
            
            w = width / 8;
        
        } else if (width > 700) {
            
            w = width / 5;
        
        } else if (width > 380) {
            
            w = width / 4;
        }
        
        Bitmap resizedBitmap = null;
        BitmapDrawable drawable = null;
        try {
            int width = bit.getWidth();
            int height = bit.getHeight();
            
            int newWidth = (int) w;
            int newHeight = (int) w;
            
            float scaleWidth = ((float) newWidth) / width;
            float scaleHeight = ((float) newHeight) / height;
            
            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleHeight);
            
            resizedBitmap = Bitmap.createBitmap(bit, 0, 0, width, height, matrix, true);
            drawable = new BitmapDrawable(resizedBitmap);
        
        } catch (Exception e) {}
        
        return drawable;
    }
    
    /**
     * Opens a pack: stores its id in Utils.packageID, clears the cached quiz properties, records
     * the start time and moves to BBQCategoryKindle, showing a loading dialog meanwhile.
     */
    private class SelectDataTask extends AsyncTask<String, Void, String> {
        
        /**
         * A dialog of its own, separate from the activity's dialog field used by the restore task.
         */
        private final ProgressDialog dialog = new ProgressDialog(BBQPackage.this);
        
        protected void onPreExecute() {
            dialog.setCancelable(false);
            dialog.setMessage("Loading...");
            dialog.show();
        }

        @Override
        protected String doInBackground(String... args) {
            
            String id = args[0];
            
            // Shared state read by the next screen to know which pack to play.
            Utils.packageID = id;
            
            if (Utils.arrQuizesProperties != null) {
                Utils.arrQuizesProperties.clear();
            }
            
            return "";
        }
        
        protected void onPostExecute(String result) {
            // The game start time is taken when the next screen is about to open, not when the
            // task began.
            Utils.gameTime = new Date().getTime();
           
            try {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (Exception e) {}
            
            // finish() removes this screen from the back stack, so returning from the pack does
            // not land here.
            Intent intent = new Intent(BBQPackage.this, BBQCategoryKindle.class); 
            startActivity(intent);
            finish();
        }
    }
    
    /**
     * Starts SelectDataTask for the trimmed pack id from btnListener.
     */
    public void SelectData(String id) {
        
        new SelectDataTask().execute(id);
    }
        
    /**
     * Non-cancelable offline notice for PurchasingManager purchases. Connect opens the wireless
     * settings and leaves this activity open; Back closes the dialog and reloads this screen.
     */
    private void showInternetDisable() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage("No Internet connection").setCancelable(false)
                .setPositiveButton("Connect",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Intent wirelessSettingsIntent = new Intent(
                                    android.provider.Settings.ACTION_WIRELESS_SETTINGS);
                            startActivity(wirelessSettingsIntent);
                        }
                    });
        alertDialogBuilder.setNegativeButton("Back",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        // Restarting rebuilds the rows and resets any state left by the tapped BUY
                        // row.
                        Intent intent = new Intent(BBQPackage.this, BBQPackage.class);
                        startActivity(intent);
                        finish();
                    }
                });

        AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }
    /**
     * True only when name, resolved canonically against the external pack directory, is a direct
     * child of that directory. Ids with separators or ".." parts therefore fail, and a resolution
     * error also returns false.
     */
    private boolean isPackageFileName(String name) {
        try {
            File base = new File(Environment.getExternalStorageDirectory(),
                                 "/Android/data/com.melviria.bbq.usa/files/").getCanonicalFile();
            // Canonical forms resolve "." and ".." and links, so the parent comparison is made on
            // the real location.
            File target = new File(base, name).getCanonicalFile();
            return base.equals(target.getParentFile());
        } catch (IOException e) {
            return false;
        }
    }
    
    /**
     * Logs a "Purchase" event to FlurryAgent with one parameter, key mapped to value.
     * onPostExecute uses it to log the pack id after a successful download.
     */
    private void logPurchasePackage(String key, String value) {
        HashMap<String,String> params = new HashMap<String,String>();
        params.put(key, value);
        FlurryAgent.logEvent("Purchase", params);
    }
    
}
