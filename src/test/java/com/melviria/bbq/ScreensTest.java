/*
 * Drives the quiz's screens under Robolectric, from home through pack and category choice into
 * play, then through the ad and results screens and back, asserting the text and visibility of
 * views along the way. Several tests set the static counters on Utils (round, answers, questions,
 * score, package id) and then build a screen directly, so each screen reads state that a previous
 * step left behind. The helpers text, playFromHome and answer are shared by the tests; each next
 * call takes the screen that the step before it was expected to start.
 */
package com.melviria.bbq;

import static com.melviria.bbq.BBQHost.idleFor;
import static com.melviria.bbq.BBQHost.launch;
import static com.melviria.bbq.BBQHost.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melviria.bbq.usa.google.R;
import com.melviria.bbq.utils.SoundEngine;
import com.melviria.bbq.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class ScreensTest extends AppTest {

	/**
	 * Throws ClassCastException if the view is not a TextView, and NullPointerException if the id
	 * is not found on the screen.
	 */
	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Home, Play, the first pack listed (the bundled one) and the first category shown. */
	static BBQPlay playFromHome(BBQHome home) throws Exception {
		// Order matters: each next call reads the screen that the click just before it started, so
		// a reordered click would hand next the wrong screen.
		home.findViewById(R.id.button1).performClick();
		BBQPackage packs = next(home, BBQPackage.class);
		packs.package_layout.getChildAt(0).performClick();
		BBQCategoryKindle categories = next(packs, BBQCategoryKindle.class);
		((ViewGroup) categories.findViewById(R.id.btn1_layout)).getChildAt(0).performClick();
		return next(categories, BBQPlay.class);
	}

	/** Taps the right answer of the question shown, or the one after it. */
	static void answer(BBQPlay play, boolean right) {
		// Picks the current question by Utils.countQuestionXML; the right answer is 1-based, as
		// the -1 on the next line shows.
		int rightAnswer = BBQPlay.arrQQP.get(Utils.countQuestionXML).getRightAnswer();
		// A wrong pick uses rightAnswer % 4 + 1, which is always a different button among 1 to 4:
		// 4 gives 1 and 2 gives 3; subtracting 1 turns it into an index from 0 to 3.
		play.buttons[(right ? rightAnswer : rightAnswer % 4 + 1) - 1].performClick();
	}

	@Test
	public void aRoundEndsOnTheAdThenTheResultsAndContinueLeadsToRoundTwo() throws Exception {
		BBQPlay play = playFromHome(launch());
		assertEquals(BBQPlay.arrQQP.get(0).getQuestion(), text(play, R.id.TVquestion));
		// Right, wrong, right gives two correct answers out of three, which the results checks
		// below rely on.
		answer(play, true);
		answer(play, false);
		answer(play, true);

		AdMob ad = next(play, AdMob.class);
		// After 4000 ms the ad screen must still not have started anything; the results are
		// expected only after that.
		idleFor(4000);
		assertNull(shadowOf(ad).peekNextStartedActivity());
		BBQPoor results = next(ad, BBQPoor.class);
		assertEquals("2/3", text(results, R.id.AnswersTxt));
		// The score counts only the two right answers, and the bonus stays 0 because the round was
		// not perfect.
		assertEquals("" + 2 * BBQPlay.POINTS, text(results, R.id.ScoreTxt));
		assertEquals("0", text(results, R.id.BonusTxt));

		// The Continue button is checked only after 300 ms have passed.
		idleFor(300);
		assertEquals(View.VISIBLE, results.findViewById(R.id.button1).getVisibility());
		results.findViewById(R.id.button1).performClick();
		assertEquals("Round 2/5", text(next(results, BBQCategoryKindle.class), R.id.round));
	}

	@Test
	public void aPerfectRoundDoublesItsPointsAndRoundFiveOffersQuitOnly() throws Exception {
		// Round 5 with 3 of 3 answers and 30 points is a perfect last round, so the total should
		// be 60, double the round score.
		Utils.countRound = 5;
		Utils.countAnswers = Utils.countQuestion = 3;
		Utils.scoreTxtRound = 30;
		BBQPoor results = Robolectric.buildActivity(BBQPoor.class).setup().get();
		idleFor(300);

		assertEquals("60", text(results, R.id.TotalTxt));
		// On the last round Continue is hidden and only Quit stays.
		assertEquals(View.INVISIBLE, results.findViewById(R.id.button1).getVisibility());
		assertEquals(View.VISIBLE, results.findViewById(R.id.button2).getVisibility());
		assertEquals("Quit", text(results, R.id.button2));
		results.findViewById(R.id.button2).performClick();
		next(results, BBQHome.class);
		// Quitting resets the round counter to 1 for the next game.
		assertEquals(1, Utils.countRound);
	}

	@Test
	public void theCategoriesQuitGoesHomeAndTheNextPlayStartsAtRoundOne() throws Exception {
		Utils.countRound = 3;
		// Without a package id, the categories screen has no pack to read; "usa" is the bundled
		// pack.
		Utils.packageID = "usa";
		BBQCategoryKindle categories = Robolectric.buildActivity(BBQCategoryKindle.class).setup().get();
		assertEquals("Round 3/5", text(categories, R.id.round));

		categories.findViewById(R.id.button4).performClick();
		BBQHome home = next(categories, BBQHome.class);
		home.findViewById(R.id.button1).performClick();
		BBQPackage packs = next(home, BBQPackage.class);
		packs.package_layout.getChildAt(0).performClick();
		// Quitting from round 3 means the next game starts at round 1 again.
		assertEquals("Round 1/5", text(next(packs, BBQCategoryKindle.class), R.id.round));
	}

	@Test
	public void colorsAndHelpOpenFromHomeAndGoBack() throws Exception {
		BBQHome home = launch();
		home.findViewById(R.id.button2).performClick();
		BBQColors colors = next(home, BBQColors.class);
		idleFor(300);
		colors.findViewById(R.id.backbtn).performClick();
		home = next(colors, BBQHome.class);

		home.findViewById(R.id.helpImg).performClick();
		BBQHelp help = next(home, BBQHelp.class);
		help.findViewById(R.id.feedbackbtn).performClick();
		// getNextStartedActivity removes the mail intent from the queue, so the back click's
		// intent becomes the next one.
		Intent mail = shadowOf(help).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Device: "));
		help.findViewById(R.id.backbtn).performClick();
		next(help, BBQHome.class);
	}

	@Test
	public void backAsksFirstAndYesGoesHomeWithTheCountersReset() throws Exception {
		BBQPlay play = playFromHome(launch());
		answer(play, true);

		play.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// This dialog button keeps the game going: nothing is started and the one answer counted
		// so far is kept.
		ShadowDialog.getLatestDialog().findViewById(R.id.Button02345).performClick();
		idleFor(100);
		assertNull(shadowOf(play).peekNextStartedActivity());
		assertEquals(1, Utils.countAnswers);

		play.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowDialog.getLatestDialog().findViewById(R.id.Button023456).performClick();
		next(play, BBQHome.class);
		// A single sum checks the four counters at once after going home.
		assertEquals(0, Utils.countAnswers + Utils.countQuestion + Utils.countQuestionXML + Utils.scoreTxtRound);
	}

	@Test
	public void theSoundSwitchSilencesTheEffects() throws Exception {
		// Held in an array so the anonymous subclass can change it.
		final int[] bounces = { 0 };
		Utils.soundEngine = new SoundEngine(RuntimeEnvironment.getApplication()) {
			@Override
			public void playSound_bounce() {
				bounces[0]++;
			}
		};
		BBQHome home = launch();
		// The first tap switches sound off, so choosing a theme below plays no bounce.
		home.findViewById(R.id.soundImg).performClick();
		home.findViewById(R.id.button2).performClick();
		BBQColors colors = next(home, BBQColors.class);
		colors.findViewById(R.id.imgSummerPreview).performClick();
		assertEquals(0, bounces[0]);

		colors.findViewById(R.id.backbtn).performClick();
		home = next(colors, BBQHome.class);
		home.findViewById(R.id.soundImg).performClick();
		// Switching sound back on plays exactly one bounce.
		assertEquals(1, bounces[0]);
	}

	@Test
	public void anAdCoveredForAMomentStillMovesOnToTheResults() throws Exception {
		ActivityController<AdMob> ad = Robolectric.buildActivity(AdMob.class).setup();
		// Pausing and resuming stands for the ad being covered for a moment; the move to the
		// results must survive it.
		ad.pause().resume();
		idleFor(6000);
		next(ad.get(), BBQPoor.class);
	}

	@Test
	public void offlineWithoutAMobileRadioTheCategoriesAndTheResultsShow() throws Exception {
		BBQHost.radio(ConnectivityManager.TYPE_WIFI, false);
		// Wi-Fi disconnected and no mobile radio at all (null).
		BBQHost.radio(ConnectivityManager.TYPE_MOBILE, null);
		Utils.packageID = "usa";
		BBQCategoryKindle categories = Robolectric.buildActivity(BBQCategoryKindle.class).setup().get();
		// Being offline must not send the categories screen anywhere else.
		assertNull(shadowOf(categories).peekNextStartedActivity());
		assertEquals("Round 1/5", text(categories, R.id.round));

		Utils.countAnswers = Utils.countQuestion = 3;
		BBQPoor results = Robolectric.buildActivity(BBQPoor.class).setup().get();
		assertNull(shadowOf(results).peekNextStartedActivity());
		assertEquals("3/3", text(results, R.id.AnswersTxt));
	}

	@Test
	public void aScreenDestroyedByTheSystemStopsItsQuestionMarks() throws Exception {
		Utils.packageID = "usa";
		// Each screen is destroyed straight after setup.
		BBQCategoryKindle categories = Robolectric.buildActivity(BBQCategoryKindle.class).setup().destroy().get();
		BBQPoor results = Robolectric.buildActivity(BBQPoor.class).setup().destroy().get();
		BBQHost.phone(false);
		BBQLoading loading = Robolectric.buildActivity(BBQLoading.class).setup().destroy().get();
		// After 600 ms of idle time, none of the destroyed screens' handlers may still hold a
		// message with this code.
		idleFor(600);
		assertFalse(categories.mHandler.hasMessages(0xDEADBEEF));
		assertFalse(results.mHandler.hasMessages(0xDEADBEEF));
		assertFalse(loading.mHandler.hasMessages(0xDEADBEEF));
	}
}
