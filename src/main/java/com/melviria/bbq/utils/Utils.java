package com.melviria.bbq.utils;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amazon.ags.api.AmazonGamesClient;
import com.melviria.bbq.usa.google.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;

/**
 * The state that the screens share, and the helpers they call.
 */
public class Utils {

	/**
	 * The pack server. A run points the app at another one with -Dbbq.server=http://host:port.
	 */
	public static final String BBQ_SERVER = System.getProperty("bbq.server", "http://localhost:8123");
	public static final String BBQ_PACKS_INFO = BBQ_SERVER + "/packs_info";
	public static final String BBQ_GET_PACKS = BBQ_SERVER + "/get_packs";

	public static int countAnswers = 0;
	public static int countQuestion = 0;
	/** Index of the current question in BBQPlay.arrQQP. */
	public static int countQuestionXML = 0;
	public static int countRound = 1;
	public static int scoreTxt = 0;
	public static int scoreTxtRound = 0;
	/** The chosen category. */
	public static int id = 0;
	public static String categoryTitle = "";
	/** The chosen pack. */
	public static String packageID = "";
	public static long gameTime;
	public static int themeActual;
	public static int sTheme;
	/** 0 means sound on. */
	public static int soundOnOff = 0;
	public static boolean flagAdMob;
	public static boolean flagPlay;
	public static boolean isKindleFire;
	/** False: this is the Google build. */
	public static boolean isAmazonBilling = false;
	public static SharedPreferences preferencesColors;
	public static ArrayList<QuizProperties> arrQuizesProperties;
	public static SoundEngine soundEngine;
	public static AmazonGamesClient agsClient;

	/** In the order of BBQColors: classic, valentine, notebook, ornament, patrick, spring, christmas, school, summer. */
	private static final int[] THEMES = { R.style.Theme, R.style.Theme_Valentine, R.style.Theme_Notebook,
			R.style.Theme_Ornament, R.style.Theme_Patrick, R.style.Theme_Spring, R.style.Theme_Christmas,
			R.style.Theme_School, R.style.Theme_Summer };

	/** Where bought packs are unzipped: external storage, or internal storage when none is mounted. */
	private static File packsDir(Context context) {
		return new File(SDcardState() == 2 ? Environment.getExternalStorageDirectory() : context.getFilesDir(),
				"/Android/data/com.melviria.bbq.usa/files/");
	}

	public static void onActivityCreateSetTheme(Activity activity) {
		activity.setTheme(THEMES[sTheme]);
	}

	/**
	 * Makes the theme current and saves it under "colors", where BBQLoading reads it at the next
	 * start.
	 */
	public static void changeToTheme(Activity activity, int theme) {
		sTheme = theme;
		preferencesColors.edit().putInt("colors", theme).commit();
	}

	/**
	 * 2 when external storage is mounted and writable, 0 otherwise.
	 */
	public static int SDcardState() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ? 2 : 0;
	}

	public boolean isInternetConnectionAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * count different numbers from 0 to bound - 1.
	 */
	public int[] randomNumbers(int count, int bound) {
		ArrayList<Integer> numbers = new ArrayList<Integer>();
		for (int i = 0; i < bound; i++) {
			numbers.add(i);
		}
		Collections.shuffle(numbers);

		int[] result = new int[count];
		for (int i = 0; i < count; i++) {
			result[i] = numbers.get(i);
		}
		return result;
	}

	/**
	 * After delay ms, shows the view that the caller hid, while the container turns from end
	 * back to start degrees around its vertical axis.
	 */
	public void applyRotation(int position, final float start, final float end, final ViewGroup container,
			int delay, final View view) {
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			public void run() {
				view.setVisibility(View.VISIBLE);
				ObjectAnimator.ofFloat(container, View.ROTATION_Y, end, start).setDuration(500).start();
			}
		}, delay);
	}

	/** The sound of a tap, while sound is on. */
	public static void playBounce() {
		if (soundOnOff == 0 && soundEngine != null) {
			soundEngine.playSound_bounce();
		}
	}

	/**
	 * Asks the quit question of layout dialog: No closes it, Yes closes it and runs onYes.
	 */
	public static void yesNoDialog(Activity activity, final Runnable onYes) {
		View textEntryView = LayoutInflater.from(activity).inflate(R.layout.dialog, null);
		final AlertDialog alertBack = new AlertDialog.Builder(activity).setView(textEntryView).setCancelable(false)
				.create();
		alertBack.show();

		textEntryView.findViewById(R.id.Button02345).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				playBounce();
				alertBack.dismiss();
			}
		});
		textEntryView.findViewById(R.id.Button023456).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				playBounce();
				alertBack.dismiss();
				onYes.run();
			}
		});
	}

	public Bitmap getImageFromResource(Context context, int resId, int width, int height) {
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/**
	 * Lets go of a screen's drawables and child views.
	 */
	public static void unbindDrawables(View view) {
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				unbindDrawables(group.getChildAt(i));
			}
			group.removeAllViews();
		}
	}

	/**
	 * The pack's categories. Each lives in <pack>/quizes/<id>/quiz.txt: title, description, logo
	 * file name, then one question a line.
	 */
	public ArrayList<QuizProperties> readQuizContents(Context context, String packID) {
		ArrayList<QuizProperties> quizes = new ArrayList<QuizProperties>();
		try {
			String[] ids = context.getAssets().list(packID + "/quizes");
			if (ids.length == 0) {
				ids = new File(packsDir(context), packID + "/quizes").list();
			}
			for (String id : ids) {
				ArrayList<String> lines = readLines(context, packID + "/quizes/" + id + "/quiz.txt");
				quizes.add(new QuizProperties(Integer.parseInt(id), lines.get(0), lines.get(1), lines.size() - 3,
						lines.get(2)));
			}
		} catch (Exception e) {
		}
		return quizes;
	}

	/**
	 * The category's questions, each a line: text, four answers and the number of the right one,
	 * separated by tabs.
	 */
	public ArrayList<QuizQuestionProperties> readQuizQuestion(Context context, int categoryId, String packID) {
		ArrayList<QuizQuestionProperties> questions = new ArrayList<QuizQuestionProperties>();
		try {
			ArrayList<String> lines = readLines(context, packID + "/quizes/" + categoryId + "/quiz.txt");
			for (String line : lines.subList(3, lines.size())) {
				String[] fields = line.split("\t");
				questions.add(new QuizQuestionProperties(fields[0],
						new String[] { fields[1], fields[2], fields[3], fields[4] }, Integer.parseInt(fields[5].trim())));
			}
		} catch (Exception e) {
		}
		return questions;
	}

	/**
	 * The non-empty lines of a pack file, from the assets for the bundled pack and from the
	 * unzip folder for a bought one.
	 */
	private ArrayList<String> readLines(Context context, String path) throws IOException {
		InputStream is;
		try {
			is = context.getAssets().open(path);
		} catch (IOException e) {
			is = new FileInputStream(new File(packsDir(context), path));
		}
		ArrayList<String> lines = new ArrayList<String>();
		BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
		for (String line = reader.readLine(); line != null; line = reader.readLine()) {
			if (line.trim().length() > 0) {
				lines.add(line);
			}
		}
		reader.close();
		return lines;
	}
}
