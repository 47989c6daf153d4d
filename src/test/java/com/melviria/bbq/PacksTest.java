package com.melviria.bbq;

import static com.melviria.bbq.BBQHost.idleFor;
import static com.melviria.bbq.BBQHost.launch;
import static com.melviria.bbq.BBQHost.next;
import static com.melviria.bbq.BBQHost.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.Receipt;
import com.melviria.bbq.usa.google.R;
import com.melviria.bbq.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class PacksTest extends AppTest {
	private static final String SPORTS = "usa.sports";

	/** The pack screen, opened from home after loading. */
	private static BBQPackage packs() throws Exception {
		BBQHome home = launch();
		home.findViewById(R.id.button1).performClick();
		return next(home, BBQPackage.class);
	}

	private static File packFile(String path) {
		return new File(Environment.getExternalStorageDirectory(), "/Android/data/com.melviria.bbq.usa/files/" + path);
	}

	private static int owned() {
		PurchaseDatabase db = new PurchaseDatabase(RuntimeEnvironment.getApplication());
		Cursor cursor = db.queryAllPurchasedItems();
		int count = cursor.getCount();
		cursor.close();
		db.close();
		return count;
	}

	/** Google Play, played by the test, answering that the sports pack is paid for. */
	private static void googleAnswersPaid() {
		ResponseHandler.purchaseResponse(Consts.PurchaseState.PURCHASED, SPORTS, 0, null,
				"{\"orders\":[{\"productId\":\"" + SPORTS + "\"}]}", "signature", "notify");
	}

	private static Receipt receipt() {
		return new Receipt(SPORTS, SPORTS);
	}

	/** The restore dialog says how many packs wait; Restore starts it. */
	private static void restoreFromTheDialog(final BBQPackage packs) throws Exception {
		BBQHost.waitUntil(() -> packs.restorebtn.getVisibility() == View.VISIBLE);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString()
				.startsWith("There is 1 package waiting"));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idleFor(100);
	}

	/** The sports pack was unzipped and recorded, and the restarted screen lists it to play. */
	private static void assertOwnsSports(BBQPackage packs) {
		assertTrue(packFile(SPORTS + "/quizes/1/quiz.txt").exists());
		assertFalse(packFile(SPORTS + ".zip").exists());
		assertEquals(2, owned());
		String row = shows(packs.package_layout.getChildAt(0));
		assertTrue(row, row.contains("[Sports]") && row.contains("[PLAY]"));
	}

	@Test
	public void theListShowsTheBundledPackToPlayAndTheCataloguesOthersToBuy() throws Exception {
		BBQPackage packs = packs();

		String bundled = shows(packs.package_layout.getChildAt(0));
		assertTrue(bundled, bundled.contains("[USA]") && bundled.contains("[PLAY]"));
		String other = shows(packs.package_layout.getChildAt(2));
		assertTrue(other, other.contains("[Sports]") && other.contains("[BUY]") && other.contains("[0.00 MB]"));
		assertEquals(4, packs.package_layout.getChildCount());
	}

	@Test
	public void buyingFromTheUnpaidStoreBuysNothing() throws Exception {
		BBQPackage packs = packs();
		packs.package_layout.getChildAt(2).performClick();
		idleFor(1000);

		assertNull(shadowOf(packs).peekNextStartedActivity());
		assertFalse(packFile(SPORTS).exists());
		assertEquals(1, owned());
	}

	@Test
	public void aPaidPackIsDownloadedUnzippedRecordedListedAndPlays() throws Exception {
		BBQPackage packs = packs();
		packs.package_layout.getChildAt(2).performClick();
		googleAnswersPaid();
		packs = next(packs, BBQPackage.class);
		assertOwnsSports(packs);

		packs.package_layout.getChildAt(0).performClick();
		BBQCategoryKindle categories = next(packs, BBQCategoryKindle.class);
		((ViewGroup) categories.findViewById(R.id.btn1_layout)).getChildAt(0).performClick();
		BBQPlay play = next(categories, BBQPlay.class);
		for (int i = 0; i < 3; i++) {
			ScreensTest.answer(play, true);
		}
		assertEquals("3/3", ScreensTest.text(next(play, BBQPoor.class), R.id.AnswersTxt));
	}

	@Test
	public void aPartDownloadedArchiveIsResumed() throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(Utils.BBQ_GET_PACKS).openConnection();
		connection.setDoOutput(true);
		connection.getOutputStream().write(("productId=" + SPORTS).getBytes("UTF-8"));
		InputStream in = connection.getInputStream();
		ByteArrayOutputStream archive = new ByteArrayOutputStream();
		for (int b = in.read(); b >= 0; b = in.read()) {
			archive.write(b);
		}
		packFile("").mkdirs();
		FileOutputStream part = new FileOutputStream(packFile(SPORTS + ".zip"));
		part.write(archive.toByteArray(), 0, 1000);
		part.close();

		BBQPackage packs = packs();
		packs.package_layout.getChildAt(2).performClick();
		googleAnswersPaid();
		assertOwnsSports(next(packs, BBQPackage.class));
	}

	@Test
	public void aPaidStartupRestoreQueryOffersRestoreWhichDownloadsThePacksAgain() throws Exception {
		BBQPackage packs = packs();
		googleAnswersPaid();
		restoreFromTheDialog(packs);
		googleAnswersPaid();
		assertOwnsSports(next(packs, BBQPackage.class));
	}

	@Test
	public void amazonBillingBuysThroughItsObserver() throws Exception {
		Utils.isAmazonBilling = true;
		BBQPackage packs = packs();
		packs.package_layout.getChildAt(2).performClick();
		idleFor(100);
		assertNull(shadowOf(packs).peekNextStartedActivity());

		new AmazonObserver(packs).onPurchaseResponse(
				new PurchaseResponse("request", "user", PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL, receipt()));
		assertOwnsSports(next(packs, BBQPackage.class));
	}

	@Test
	public void amazonBillingRestoresThroughItsObserver() throws Exception {
		Utils.isAmazonBilling = true;
		BBQPackage packs = packs();
		new AmazonObserver(packs).onPurchaseUpdatesResponse(
				new PurchaseUpdatesResponse("request", "user", Collections.singleton(receipt())));
		restoreFromTheDialog(packs);
		assertOwnsSports(next(packs, BBQPackage.class));
	}

	@Test
	public void aPackIsRecordedOnceAndARestartedScreenKeepsItsObserver() {
		PurchaseDatabase db = new PurchaseDatabase(RuntimeEnvironment.getApplication());
		db.updatePurchase(SPORTS, "Sports", "d", "1");
		db.updatePurchase(SPORTS, "Sports", "d", "1");
		db.close();
		assertEquals(1, owned());

		CountingObserver old = new CountingObserver();
		CountingObserver restarted = new CountingObserver();
		ResponseHandler.register(old);
		ResponseHandler.register(restarted);
		ResponseHandler.unregister(old);
		ResponseHandler.checkBillingSupportedResponse(true);
		idleFor(10);
		assertEquals(0, old.answers);
		assertEquals(1, restarted.answers);
	}

	private static class CountingObserver extends PurchaseObserver {
		int answers;

		CountingObserver() {
			super(null, new Handler(Looper.getMainLooper()));
		}

		public void onBillingSupported(boolean supported) {
			answers++;
		}

		public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId, long purchaseTime,
				String developerPayload, String signedData, String signature, String notifyId) {
		}

		public void onRequestPurchaseResponse(BillingService.RequestPurchase request, Consts.ResponseCode responseCode) {
		}

		public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
				Consts.ResponseCode responseCode) {
		}
	}
}
