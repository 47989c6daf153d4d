package com.melviria.bbq;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.melviria.bbq.usa.google.R;
import com.melviria.bbq.utils.QuizQuestionProperties;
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

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.onActivityCreateSetTheme(this);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.bbqplay);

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
			Utils.playBounce();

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
		Utils.yesNoDialog(this, new Runnable() {
			public void run() {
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
}
