package com.melviria.bbq;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.melviria.bbq.usa.google.R;
import com.melviria.bbq.utils.QuizQuestionProperties;
import com.melviria.bbq.utils.SoundEngine;
import com.melviria.bbq.utils.Utils;

import java.util.ArrayList;

/**
 * Plays the chosen category's questions, which BBQCategoryKindle loads into arrQQP, and leads on
 * to the results.
 */
public class BBQPlay extends Activity {

	public static ArrayList<QuizQuestionProperties> arrQQP;

	/** What a right answer adds to the round's score. */
	static final int POINTS = 10;

	private static final int[] ANSWER_IDS = { R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4 };

	TextView tvQuestion;
	TextView tvScore;
	Button[] buttons = new Button[4];
	SoundEngine soundEngine;
	AlertDialog alertBack;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.onActivityCreateSetTheme(this);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.bbqplay);

		soundEngine = Utils.soundEngine;
		tvQuestion = (TextView) findViewById(R.id.TVquestion);
		tvScore = (TextView) findViewById(R.id.TVscore);

		for (int i = 0; i < 4; i++) {
			buttons[i] = (Button) findViewById(ANSWER_IDS[i]);
			buttons[i].setTag(i + 1);
			buttons[i].setOnClickListener(answerListener);
		}
		showQuestion();
	}

	private void showQuestion() {
		QuizQuestionProperties question = arrQQP.get(Utils.countQuestionXML);
		tvQuestion.setText(question.getQuestion());
		for (int i = 0; i < 4; i++) {
			buttons[i].setText(question.getAnswers()[i]);
		}
		tvScore.setText(getString(R.string.lblScore) + " " + Utils.scoreTxtRound);
	}

	/**
	 * Counts the answer, and a right one with its points, then moves to the next question or, after
	 * the last, to the ad of packs with ads or to the results.
	 */
	private OnClickListener answerListener = new OnClickListener() {
		public void onClick(View v) {
			playBounce();

			Utils.countQuestion++;
			if ((Integer) v.getTag() == arrQQP.get(Utils.countQuestionXML).getRightAnswer()) {
				Utils.countAnswers++;
				Utils.scoreTxtRound += POINTS;
			}
			Utils.countQuestionXML++;

			if (Utils.countQuestionXML < arrQQP.size()) {
				showQuestion();
			} else {
				startActivity(new Intent(BBQPlay.this, Utils.flagAdMob ? AdMob.class : BBQPoor.class));
				finish();
			}
		}
	};

	private void playBounce() {
		if (Utils.soundOnOff == 0) {
			try {
				soundEngine.playSound_bounce();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Back asks first; Yes resets the counters and goes home.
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
		View textEntryView = LayoutInflater.from(this).inflate(R.layout.dialog, null);
		Button but = (Button) textEntryView.findViewById(R.id.Button02345);
		Button but2 = (Button) textEntryView.findViewById(R.id.Button023456);
		alertBack = new AlertDialog.Builder(this).setView(textEntryView).setCancelable(false).create();
		alertBack.show();

		but.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				playBounce();
				alertBack.dismiss();
			}
		});
		but2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				playBounce();
				alertBack.dismiss();

				Utils.countAnswers = 0;
				Utils.countQuestion = 0;
				Utils.countQuestionXML = 0;
				Utils.countRound = 1;
				Utils.scoreTxt = 0;
				Utils.scoreTxtRound = 0;
				Utils.id = 0;

				startActivity(new Intent(BBQPlay.this, BBQHome.class));
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		Utils.unbindDrawables(findViewById(R.id.bbqplay));
		super.onDestroy();
	}
}
