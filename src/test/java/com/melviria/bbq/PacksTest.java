/*
 * Drives the pack store through the app's screens in Robolectric. Each test opens the pack list
 * from home and supplies the billing answer itself, through ResponseHandler or AmazonObserver. It
 * then checks the files under the packs folder, the rows in PurchaseDatabase, and what the
 * restarted pack screen lists. AppTest resets the shared Utils state before each test, so billing
 * and storage settings made here do not carry into the next.
 */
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
import org.robolectric.shadows.ShadowEnvironment;

public class PacksTest extends AppTest {
	/**
	 * The product id used as the bought pack throughout these tests.
	 */
	private static final String SPORTS = "usa.sports";

	/** The pack screen, opened from home after loading. */
	private static BBQPackage packs() throws Exception {
		BBQHome home = launch();
		// button1 is Play, whose listener starts BBQPackage and finishes home; next then builds
		// that screen from the recorded intent.
		home.findViewById(R.id.button1).performClick();
		return next(home, BBQPackage.class);
	}

	private static File packFile(String path) {
		// Matches Utils.packsDir when storage is mounted; internalPackFile matches its fallback
		// under getFilesDir.
		return new File(Environment.getExternalStorageDirectory(), "/Android/data/com.melviria.bbq.usa/files/" + path);
	}

	private static File internalPackFile(String path) {
		return new File(RuntimeEnvironment.getApplication().getFilesDir(), "/Android/data/com.melviria.bbq.usa/files/" + path);
	}

	/** The first 1000 bytes of the sports archive, left by a download that broke off. */
	private static void partArchive() throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(Utils.BBQ_GET_PACKS).openConnection();
		connection.setDoOutput(true);
		// Writing to the output stream makes the request a POST that carries the product id as a
		// form field.
		connection.getOutputStream().write(("productId=" + SPORTS).getBytes("UTF-8"));
		InputStream in = connection.getInputStream();
		ByteArrayOutputStream archive = new ByteArrayOutputStream();
		for (int b = in.read(); b >= 0; b = in.read()) {
			archive.write(b);
		}
		packFile("").mkdirs();
		FileOutputStream part = new FileOutputStream(packFile(SPORTS + ".zip"));
		// Keeping only the first 1000 bytes leaves a truncated zip at the path the download writes
		// to. This needs the served archive to be longer than 1000 bytes, or write throws.
		part.write(archive.toByteArray(), 0, 1000);
		part.close();
	}

	private static int owned() {
		PurchaseDatabase db = new PurchaseDatabase(RuntimeEnvironment.getApplication());
		Cursor cursor = db.queryAllPurchasedItems();
		// Tests expect 1 with nothing bought and 2 once the sports pack is recorded.
		int count = cursor.getCount();
		cursor.close();
		db.close();
		return count;
	}

	/** Google Play, played by the test, answering that the sports pack is paid for. */
	private static void googleAnswersPaid() {
		// ResponseHandler delivers this only to the observer registered at that moment; with none
		// registered, it is dropped.
		ResponseHandler.purchaseResponse(Consts.PurchaseState.PURCHASED, SPORTS, 0, null,
				"{\"orders\":[{\"productId\":\"" + SPORTS + "\"}]}", "signature", "notify");
	}

	/** Amazon, played by the test, answering that the pack tapped on the screen is paid for. */
	private static void amazonAnswersPaid(BBQPackage packs) {
		new AmazonObserver(packs).onPurchaseResponse(
				new PurchaseResponse("request", "user", PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL, receipt()));
	}

	private static Receipt receipt() {
		return new Receipt(SPORTS, SPORTS);
	}

	/** The restore dialog says how many packs wait; Restore starts it. */
	private static void restoreFromTheDialog(final BBQPackage packs) throws Exception {
		// The restore button becoming visible is taken as the sign that the restore answer was
		// handled and its dialog shown.
		BBQHost.waitUntil(() -> packs.restorebtn.getVisibility() == View.VISIBLE);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString()
				.startsWith("There is 1 package waiting"));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Lets the main looper run what the positive button posted.
		idleFor(100);
	}

	/** The sports pack was unzipped to its last entry and recorded, and the restarted screen lists it to play. */
	private static void assertOwnsSports(BBQPackage packs) {
		assertTrue(packFile(SPORTS + "/quizes/3/quiz.txt").exists());
		assertFalse(packFile(SPORTS + ".zip").exists());
		assertEquals(2, owned());
		// Before a purchase, row 0 holds the bundled USA pack and row 2 holds Sports; once Sports
		// is owned, it is expected in row 0.
		String row = shows(packs.package_layout.getChildAt(0));
		assertTrue(row, row.contains("[Sports]") && row.contains("[PLAY]"));
	}

	@Test
	public void theListShowsTheBundledPackToPlayAndTheCataloguesOthersToBuy() throws Exception {
		BBQPackage packs = packs();

		String bundled = shows(packs.package_layout.getChildAt(0));
		assertTrue(bundled, bundled.contains("[USA]") && bundled.contains("[PLAY]"));
		String other = shows(packs.package_layout.getChildAt(2));
		// The size is expected in megabytes with two decimals, and the served sports entry rounds
		// to 0.00.
		assertTrue(other, other.contains("[Sports]") && other.contains("[BUY]") && other.contains("[0.00 MB]"));
		assertEquals(4, packs.package_layout.getChildCount());
	}

	@Test
	public void buyingFromTheUnpaidStoreBuysNothing() throws Exception {
		BBQPackage packs = packs();
		packs.package_layout.getChildAt(2).performClick();
		// No billing answer is sent, so after a second of main-thread time nothing may have
		// started, been unzipped or been recorded.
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
		// A completed purchase restarts the pack screen, so the next started activity must be a
		// new BBQPackage.
		packs = next(packs, BBQPackage.class);
		assertOwnsSports(packs);

		packs.package_layout.getChildAt(0).performClick();
		BBQCategoryKindle categories = next(packs, BBQCategoryKindle.class);
		((ViewGroup) categories.findViewById(R.id.btn1_layout)).getChildAt(0).performClick();
		BBQPlay play = next(categories, BBQPlay.class);
		// The third answer ends the category. The test expects BBQPoor next, which holds only
		// while Utils.flagAdMob is false, and expects it to show 3/3.
		for (int i = 0; i < 3; i++) {
			ScreensTest.answer(play, true);
		}
		assertEquals("3/3", ScreensTest.text(next(play, BBQPoor.class), R.id.AnswersTxt));
	}

	@Test
	public void aPartDownloadedArchiveIsResumed() throws Exception {
		// The truncated archive exists before the screen opens, at the path the purchase's
		// download uses.
		partArchive();
		BBQPackage packs = packs();
		packs.package_layout.getChildAt(2).performClick();
		googleAnswersPaid();
		assertOwnsSports(next(packs, BBQPackage.class));
	}

	@Test
	public void aPaidStartupRestoreQueryOffersRestoreWhichDownloadsThePacksAgain() throws Exception {
		BBQPackage packs = packs();
		// Sent before any tap, this answer stands for the restore query that the screen made on
		// opening. The second answer stands for the request that the Restore button sends.
		googleAnswersPaid();
		restoreFromTheDialog(packs);
		googleAnswersPaid();
		assertOwnsSports(next(packs, BBQPackage.class));
	}

	@Test
	public void aRestoreReplacesAPartDownloadedArchive() throws Exception {
		partArchive();
		BBQPackage packs = packs();
		googleAnswersPaid();
		restoreFromTheDialog(packs);
		googleAnswersPaid();
		assertOwnsSports(next(packs, BBQPackage.class));
	}

	@Test
	public void withoutAnSdCardAPaidPackIsUnzippedToInternalStorageAndPlays() throws Exception {
		// Set after AppTest's setup mounted storage, so SDcardState returns 0 and packs go under
		// the app's files folder.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		BBQPackage packs = packs();
		packs.package_layout.getChildAt(2).performClick();
		googleAnswersPaid();
		packs = next(packs, BBQPackage.class);
		assertTrue(internalPackFile(SPORTS + "/quizes/1/quiz.txt").exists());

		packs.package_layout.getChildAt(0).performClick();
		BBQCategoryKindle categories = next(packs, BBQCategoryKindle.class);
		assertNull(shadowOf(categories).peekNextStartedActivity());
		assertEquals(3, Utils.arrQuizesProperties.size());
	}

	@Test
	public void aFailedDownloadIsTriedAgainWithoutFreezingTheScreen() throws Exception {
		final BBQPackage packs = packs();
		// With the server down, the download fails. coundDwl must reach 1 within 3 s of real time,
		// so the failure is handled without holding the main thread.
		BBQHost.stopServer();
		packs.package_layout.getChildAt(2).performClick();
		googleAnswersPaid();
		long start = System.currentTimeMillis();
		BBQHost.waitUntil(() -> packs.coundDwl == 1);
		assertTrue(System.currentTimeMillis() - start < 3000);

		BBQHost.startServer();
		// Once the server is back, 3 s of clock lets the next attempt run and finish.
		idleFor(3000);
		assertOwnsSports(next(packs, BBQPackage.class));
	}

	@Test
	public void amazonBillingBuysThroughItsObserver() throws Exception {
		// Set after AppTest reset it, so this test takes the Amazon path, where a tap alone starts
		// nothing.
		Utils.isAmazonBilling = true;
		BBQPackage packs = packs();
		packs.package_layout.getChildAt(2).performClick();
		idleFor(100);
		assertNull(shadowOf(packs).peekNextStartedActivity());

		amazonAnswersPaid(packs);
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
		// The same pack written twice must stay one row.
		db.updatePurchase(SPORTS, "Sports", "d", "1");
		db.updatePurchase(SPORTS, "Sports", "d", "1");
		db.close();
		assertEquals(1, owned());

		CountingObserver old = new CountingObserver();
		CountingObserver restarted = new CountingObserver();
		ResponseHandler.register(old);
		// Registering the new observer before the old one unregisters, as a restarted screen does;
		// unregister(old) must then leave restarted in place.
		ResponseHandler.register(restarted);
		ResponseHandler.unregister(old);
		ResponseHandler.checkBillingSupportedResponse(true);
		// The answer is posted to the main looper, so it is counted only after idling.
		idleFor(10);
		assertEquals(0, old.answers);
		assertEquals(1, restarted.answers);
	}

	@Test
	public void amazonBillingWithoutAnSdCardUnzipsToInternalStorage() throws Exception {
		Utils.isAmazonBilling = true;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		BBQPackage packs = packs();
		packs.package_layout.getChildAt(2).performClick();
		amazonAnswersPaid(packs);
		next(packs, BBQPackage.class);
		assertTrue(internalPackFile(SPORTS + "/quizes/1/quiz.txt").exists());
	}

	@Test
	public void amazonBillingTriesAShortDownloadAgainWithoutFreezingTheScreen() throws Exception {
		Utils.isAmazonBilling = true;
		BBQHome home = launch();
		String[] sports = BBQPackage.listPackage.get(0).split("\t");
		// Field 2 of the tab-separated entry is raised by 1000 before the pack screen opens, so a
		// listed size of 500 becomes 1500 and the download comes out short.
		sports[2] = "" + (Integer.parseInt(sports[2]) + 1000);
		BBQPackage.listPackage.set(0, String.join("\t", sports));
		home.findViewById(R.id.button1).performClick();
		final BBQPackage packs = next(home, BBQPackage.class);
		packs.package_layout.getChildAt(2).performClick();
		amazonAnswersPaid(packs);
		long start = System.currentTimeMillis();
		BBQHost.waitUntil(() -> packs.coundDwl == 1);
		assertTrue(System.currentTimeMillis() - start < 3000);

		idleFor(3000);
		// A further 3 s lets the second attempt run; it is short again, so coundDwl reaches 2.
		BBQHost.waitUntil(() -> packs.coundDwl == 2);
	}

	@Test
	public void amazonBillingRestartsTheScreenOnceWhenTheServerIsDown() throws Exception {
		Utils.isAmazonBilling = true;
		BBQPackage packs = packs();
		packs.package_layout.getChildAt(2).performClick();
		BBQHost.stopServer();
		// The server stops after the tap but before the paid answer, so the download that follows
		// fails.
		amazonAnswersPaid(packs);
		next(packs, BBQPackage.class);
		// Clock time, a real pause for background work, then a short idle give the old screen
		// every chance to start a second screen, which it must not.
		idleFor(4000);
		Thread.sleep(500);
		idleFor(10);
		assertNull(shadowOf(packs).peekNextStartedActivity());
	}

	private static class CountingObserver extends PurchaseObserver {
		int answers;

		CountingObserver() {
			// PurchaseObserver keeps only the handler, so a null activity is enough, and the
			// main-looper handler delivers the answers.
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
