package com.melviria.bbq;

import com.melviria.bbq.utils.Utils;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Each test starts as a new process of the app would, on a phone with the pack server running.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@Before
	public void freshStart() throws Exception {
		BBQHost.phoneWithServer();
		Utils.countAnswers = 0;
		Utils.countQuestion = 0;
		Utils.countQuestionXML = 0;
		Utils.countRound = 1;
		Utils.scoreTxt = 0;
		Utils.scoreTxtRound = 0;
		Utils.sTheme = 0;
		Utils.soundOnOff = 0;
		Utils.isAmazonBilling = false;
		Utils.arrQuizesProperties = null;
		Utils.soundEngine = null;
		BBQPackage.listPackage = null;
	}
}
