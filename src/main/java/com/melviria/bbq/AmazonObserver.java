/*
 * Handles Amazon in-app purchase callbacks for BBQ packs. After a successful purchase it downloads
 * the pack as a zip from the packs server, unzips it into app storage, fetches the pack's image
 * and records the pack in PurchaseDatabase. On a purchase-updates callback it compares the
 * receipts with the stored purchases. When none of them match, it shows a restore button and a
 * dialog that start a background task to re-download every receipt's pack. Both download tasks
 * resume a partial zip with an HTTP Range header and report progress to a view on the owning
 * BBQPackage screen. They treat a byte total within 100 of the expected size as complete and share
 * a retry counter, coundDwl, kept on that activity.
 */
package com.melviria.bbq;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.Receipt;
import com.flurry.android.FlurryAgent;
import com.melviria.bbq.usa.google.R;
import com.melviria.bbq.utils.Utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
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

public class AmazonObserver extends BasePurchasingObserver {
	/**
	 * Owning screen; the tasks read its views and fields, such as vGetName, frame, dialog and
	 * coundDwl, and write back to them.
	 */
	BBQPackage baseActivity;
	Utils utils;
	/**
	 * Grows by one per receipt in each purchase-updates callback and is never reset, so repeated
	 * callbacks add to the count shown in the restore dialog.
	 */
	int restorePackages;
	/**
	 * Gathers one "\n - name" line per receipt and becomes part of the restore progress dialog's
	 * message.
	 */
	String packageTitle = "";
	ArrayList<String> purchasePackages = new ArrayList<String>();
	public ProgressDialog dialog;
	int packageId;

	public AmazonObserver(BBQPackage baseActivity) {
		super(baseActivity);
		this.baseActivity = baseActivity;
	}

	@SuppressWarnings("unused")
	@Override
	public void onItemDataResponse(ItemDataResponse itemDataResponse) {

	}

	@Override
	public void onPurchaseResponse(PurchaseResponse purchaseResponse) {
		// The status is compared by its string form; any other status is ignored and nothing is
		// downloaded. The pack id comes from the activity's vGetName, not from the receipt.
		if (purchaseResponse.getPurchaseRequestStatus().toString().equalsIgnoreCase("SUCCESSFUL")) {
			downloadTaskAmazon(baseActivity.vGetName, purchaseResponse.getUserId(), purchaseResponse.getReceipt().getPurchaseToken());
		}
	}

	/**
	 * Looks up the receipt's SKU in BBQPackage.listPackage, whose rows are tab-separated as id,
	 * image URL, size, name and description. It saves the image as <sku>.jpg next to the zips and
	 * then stores name, description and size in the database. A row "a\tu\t12\tRibs\tSmoky" gives
	 * size "12", name "Ribs" and desc "Smoky". If no row matches, empty strings are stored. The
	 * method returns false when result is true and true otherwise.
	 */
	@SuppressWarnings("unused")
	private boolean saveDb(Receipt receipt, boolean result) {
		boolean flagDwn = true;
		if (result) {
			flagDwn = false;
			try {
				String name = "";
				String desc = "";
				String size = "";
				for (int i = 0; i < BBQPackage.listPackage.size(); i++) {
					String[] temp = BBQPackage.listPackage.get(i).split("\t");
					if (temp[0].equals(receipt.getSku())) {
						name = temp[3];
						desc = temp[4];
						size = temp[2];

						try {
							URL url_value = new URL(temp[1].trim());
							URLConnection ucon = url_value.openConnection();
							InputStream inputStream = ucon.getInputStream();
							File file;
							// SDcardState() returning 2 selects external storage; any other value
							// uses the app's files dir with the same relative subpath.
							if (Utils.SDcardState() == 2) {
								File mSdCard = new File(Environment.getExternalStorageDirectory(), "/Android/data/com.melviria.bbq.usa/files/");
								mSdCard.mkdirs();
								file = new File(mSdCard, receipt.getSku() + ".jpg");
							} else {
								File mSdCard = new File(baseActivity.getFilesDir(), "/Android/data/com.melviria.bbq.usa/files/");
								mSdCard.mkdirs();
								file = new File(mSdCard, receipt.getSku() + ".jpg");
							}
							// Opened with append false, so any earlier image for the same SKU is
							// overwritten.
							OutputStream myOutput = new BufferedOutputStream(new FileOutputStream(file, false));

							byte data[] = new byte[1024];

							int bufferLength = 0;

							while ((bufferLength = inputStream.read(data)) > 0) {
								myOutput.write(data, 0, bufferLength);
							}

							inputStream.close();
							myOutput.flush();
							myOutput.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				PurchaseDatabase mDb = new PurchaseDatabase(baseActivity);
				mDb.updatePurchase(receipt.getSku(), name, desc, size);
				mDb.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(baseActivity, "Downloaded failed! Please try again later", Toast.LENGTH_LONG).show();
		}
		return flagDwn;
	}

	/**
	 * Posts an empty body to BBQ_PACKS_INFO and expects {"packs":[{"id":..,"size":..}]}. It
	 * returns the size of the pack whose id equals the SKU, ignoring case; if several match, the
	 * last one wins. A network or parse failure leaves 0, which the restore task then uses as the
	 * dialog's maximum.
	 */
	@SuppressWarnings("unused")
	private int getPackageSize(String sku) {
		int packageSize = 0;
		try {
			HttpClient httpclient = new DefaultHttpClient();

			HttpPost httppost = new HttpPost(Utils.BBQ_PACKS_INFO);
			StringEntity entity = new StringEntity("", "UTF-8");
			httppost.setEntity(entity);

			// Making server call
			HttpResponse responsePOST = httpclient.execute(httppost);
			HttpEntity resEntity = responsePOST.getEntity();

			if (resEntity != null) {
				String result = EntityUtils.toString(resEntity);

				JSONArray jPacksArray = null;
				int numPacks = 0;

				try {
					// packs JSON Array
					jPacksArray = new JSONObject(result).getJSONArray("packs");
					// If the reply is not this JSON shape, numPacks stays 0 and the loop below is
					// skipped.
					numPacks = jPacksArray.length();
				} catch (JSONException e) {
				}

				// looping through All packs
				for (int i = 0; i < numPacks; i++) {
					try {
						JSONObject jElement = jPacksArray.getJSONObject(i);

						if (sku.equalsIgnoreCase(jElement.getString("id"))) {
							packageSize =  Integer.parseInt(jElement.getString("size"));
						}
					} catch (JSONException e) {
						// A malformed element ends the scan but keeps any size already found.
						break;
					}
				}//for

			}//resEntity
		} catch (Exception e) {
		}
		return packageSize;
	}

	/**
	 * A new task is built per call because an AsyncTask instance can be executed only once; the
	 * retry in onPostExecute depends on this.
	 */
	private void downloadTaskAmazon(String themeID, String userID, String token) {
		DownloadPackageTaskAmazon downloadTask = new DownloadPackageTaskAmazon();
		downloadTask.execute(themeID, userID, token);
	}

	private void restorePackageAmazon(PurchaseUpdatesResponse purchaseUpdatesResponse) {
		RestorePackageTaskAmazon restoreTask = new RestorePackageTaskAmazon();
		restoreTask.execute(purchaseUpdatesResponse);
	}

	/**
	 * Restores every receipt in a purchase-updates response one after another on one background
	 * thread, all driving the single progress dialog stored on the activity.
	 */
	public class RestorePackageTaskAmazon extends AsyncTask<PurchaseUpdatesResponse, Integer, Boolean> {
		boolean isComplete = false;

		@Override
		protected void onPreExecute() {
			// The dialog lives on the activity so that doInBackground and onProgressUpdate can
			// reach it.
			baseActivity.dialog = new ProgressDialog(baseActivity);
			baseActivity.dialog.setCancelable(false);
			baseActivity.dialog.setMessage("The following packs will be re-downloaded and installed: " + packageTitle);
			baseActivity.dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			baseActivity.dialog.show();
		}

		@Override
		protected Boolean doInBackground(PurchaseUpdatesResponse... input) {

			int downloadedSize;
			PurchaseUpdatesResponse purchaseUpdatesResponse = input[0];
			File file;
			boolean isDownload = false;
			for (Receipt receipt : purchaseUpdatesResponse.getReceipts()) {
				// The maximum is reset for each receipt and later serves as the expected byte
				// total for the completeness check.
				baseActivity.dialog.setMax(getPackageSize(receipt.getSku()));
				downloadedSize = 0;
				file = null;
				try {

					if (Utils.SDcardState() == 2) {
						/* If there is an SD card write to it. */
						File mSdCard = new File(Environment.getExternalStorageDirectory(), "/Android/data/com.melviria.bbq.usa/files/");
						mSdCard.mkdirs();
						file = new File(mSdCard, receipt.getSku() + ".zip");
					} else {
						/* Write to the internal storage. */
						File mSdCard = new File(baseActivity.getFilesDir(), "/Android/data/com.melviria.bbq.usa/files/");
						mSdCard.mkdirs();
						file = new File(mSdCard, receipt.getSku() + ".zip");
					}

					HttpURLConnection urlConnection = (HttpURLConnection) new URL(Utils.BBQ_GET_PACKS).openConnection();
					// The download resumes from the bytes already on disk. A 4000-byte partial
					// file sends "bytes=4000-", and the count starts at 4000 so that the total is
					// compared with the full pack size.
					urlConnection.setRequestProperty("Range", "bytes=" + file.length() + "-");
					try {
						// If the file length does not fit in an int, the parse fails and the count
						// stays 0.
						downloadedSize = Integer.parseInt(file.length() + "");
					} catch (Exception e) {
					}
					// Turns the request into a POST whose JSON body carries the developer key,
					// user id and purchase token.
					urlConnection.setDoOutput(true);
					OutputStreamWriter writer = new OutputStreamWriter(urlConnection.getOutputStream());
					JSONObject jsn = new JSONObject();
					jsn.put("developer", "YOUR_DEVELOPER_KEY");
					jsn.put("user", purchaseUpdatesResponse.getUserId());
					jsn.put("purchaseToken", receipt.getPurchaseToken());
					writer.write(jsn.toString());
					writer.flush();
					urlConnection.connect();

					// Append mode matches the Range start, so the new bytes extend the partial
					// archive.
					OutputStream myOutput = new BufferedOutputStream(new FileOutputStream(file, true));
					InputStream inputStream = urlConnection.getInputStream();

					byte data[] = new byte[1024];

					int bufferLength = 0;

					while ((bufferLength = inputStream.read(data)) > 0) {
						downloadedSize += bufferLength;
						myOutput.write(data, 0, bufferLength);
						publishProgress(downloadedSize);
						// Resetting the shared counter on every chunk makes the retry limit count
						// only attempts that received no data.
						baseActivity.coundDwl = 0;
					}

					inputStream.close();
					myOutput.flush();
					myOutput.close();
				} catch (Exception e) {
					e.printStackTrace();
				}

				// An exact match unzips at once. Otherwise a difference strictly between -100 and
				// 100 is accepted. With a max of 50000, 49950 bytes passes, while 49900 does not;
				// the partial zip then stays on disk and its length becomes the next Range start.
				if (downloadedSize == baseActivity.dialog.getMax()) {
					// Unzipped beside the archive, on external or internal storage alike.
					File targetDir = new File(file.getParentFile(), receipt.getSku() + "/");
					UnzipFile unzipFile = new UnzipFile(file, targetDir);
					unzipFile.unzip();unzipFile.deleteArchive();

					// saveDb with true returns false, and the value from the last receipt that
					// passed the size check is what this task returns.
					isDownload = saveDb(receipt, true);
				} else if (downloadedSize - baseActivity.dialog.getMax() < 100 && downloadedSize - baseActivity.dialog.getMax() > -100) {
					File targetDir = new File(file.getParentFile(), receipt.getSku() + "/");
					UnzipFile unzipFile = new UnzipFile(file, targetDir);unzipFile.unzip();
					unzipFile.deleteArchive();

					isDownload = saveDb(receipt, true);
				}
			}
			return isDownload;
		}

		@Override
		protected void onProgressUpdate(Integer... downloaded) {
			baseActivity.dialog.setProgress(downloaded[0]);
		}

		@Override
		protected void onPostExecute(Boolean isDownload) {
			if (baseActivity.dialog.isShowing()) {
				baseActivity.dialog.dismiss();
			}

			final Activity activity = baseActivity;
			// When the result is true and the counter is under 15, the counter rises and the main
			// thread pauses 3 s; no new task is started from here. Both other branches reset the
			// counter and relaunch BBQPackage, finishing the current screen.
			if (isDownload && baseActivity.coundDwl < 15) {
				baseActivity.coundDwl = baseActivity.coundDwl + 1;
				try {
					Thread.sleep(3000);
				} catch (Exception e) {
				}
			} else if (isDownload) {
				Toast.makeText(baseActivity, "Downloaded failed!", Toast.LENGTH_LONG).show();
				baseActivity.coundDwl = 0;
				Intent intent = new Intent(baseActivity, BBQPackage.class);
				activity.startActivity(intent);
				activity.finish();
			} else {
				baseActivity.coundDwl = 0;
				Intent intent = new Intent(baseActivity, BBQPackage.class);
				activity.startActivity(intent);
				activity.finish();
			}
		}
	}

	@Override
	public void onSdkAvailable(boolean isSandboxMode) {

	}

	@SuppressWarnings("unused")
	@Override
	public void onGetUserIdResponse(GetUserIdResponse getUserIdResponse) {

	}

	@SuppressWarnings("unused")
	@Override
	public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse purchaseUpdatesResponse) {
		// Runs once per purchase-updates callback. For each receipt it appends a short name to
		// packageTitle: the SKU "com.x.brisket" gives "\n - brisket". A SKU with no dot is used
		// whole, since lastIndexOf returns -1.
		utils = new Utils();
		boolean isUpdateNecessary = true;
		PurchaseDatabase purchaseDb = new PurchaseDatabase(baseActivity);
		Cursor cursor = purchaseDb.queryAllPurchasedItems();
		for (Receipt receipt : purchaseUpdatesResponse.getReceipts()) {
			packageTitle = packageTitle + "\n - " + receipt.getSku().substring(receipt.getSku().lastIndexOf(".") + 1, receipt.getSku().length());
			// Each receipt is compared with every purchased row.
			cursor.moveToPosition(-1);
			while (cursor.moveToNext()) {
				purchasePackages.add(cursor.getString(0));
				if (receipt.getSku().equalsIgnoreCase(cursor.getString(0))) {
					isUpdateNecessary = false;
				}
			}
			restorePackages++;
		}
		cursor.close();
		purchaseDb.close();

		// The button appears only when no receipt matched any stored row and at least one receipt
		// exists.
		if (isUpdateNecessary && !purchaseUpdatesResponse.getReceipts().isEmpty()) {
			baseActivity.restorebtn.setVisibility(View.VISIBLE);
			baseActivity.restorebtn_l = (ViewGroup) baseActivity.findViewById(R.id.restorebtn_l);
			utils.applyRotation(1, 360, 90, baseActivity.restorebtn_l, 0, baseActivity.restorebtn);

			// Connectivity is checked on each click, so a later click can restore once a
			// connection is back.
			baseActivity.restorebtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (utils.isInternetConnectionAvailable(baseActivity)) {
						restorePackageAmazon(purchaseUpdatesResponse);
					} else {
						showInternetDisable();
					}

				}
			});

			restorePacksDialog(restorePackages, purchaseUpdatesResponse, baseActivity.restorebtn);
		}

	}

	/**
	 * Builds a non-cancelable prompt whose text is singular for exactly one pack and plural
	 * otherwise; 0 gives "There are 0 packages".
	 */
	public void restorePacksDialog(int packageNumber, final PurchaseUpdatesResponse purchaseUpdatesResponse, final Button restoreBtn) {
		String info;
		if (packageNumber == 1) {
			info = "There is 1 package waiting to be restored. You will NOT be charged.";
		} else {
			info = "There are " + packageNumber + " packages waiting to be restored. You will NOT be charged.";
		}

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(baseActivity);
		alertDialogBuilder.setMessage(info).setCancelable(false).setPositiveButton(baseActivity.getResources().getString(R.string.lblRestorePacks), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// On restore, the task starts and the button is hidden, so it cannot start a
				// second restore. Without a connection the dialog stays and the no-connection
				// prompt opens.
				if (utils.isInternetConnectionAvailable(baseActivity)) {
					restorePackageAmazon(purchaseUpdatesResponse);
					dialog.cancel();
					try {
						restoreBtn.setVisibility(View.GONE);
					} catch (Exception e) {
					}
				} else {
					showInternetDisable();
				}
			}
		});
		alertDialogBuilder.setNegativeButton(baseActivity.getResources().getString(R.string.lblBack), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Back only closes the prompt; the restore button stays visible for later use.
				dialog.cancel();
			}
		});
		AlertDialog alert = alertDialogBuilder.create();
		alert.show();
	}

	/**
	 * Downloads one purchased pack. The arguments are kept in fields so that onPostExecute can
	 * schedule the same download again.
	 */
	public class DownloadPackageTaskAmazon extends AsyncTask<String, Integer, Boolean> {
		String themeID;
		String user;
		String token;

		@Override
		protected void onPreExecute() {
			// Among frame's children, the view with id vGetId is shown, vGetId + 123 is hidden and
			// vGetId + 321 is shown and taken as myProgressBar. doInBackground and
			// onProgressUpdate use that bar, including its maximum.
			try {
				AlphaAnimation alphaDown = new AlphaAnimation(0.5F, 0.5F);
				alphaDown.setFillAfter(true);
				for (int i = 0; i < baseActivity.frame.getChildCount(); i++) {
					if (baseActivity.frame.getChildAt(i).getId() == baseActivity.vGetId) {
						baseActivity.frame.getChildAt(i).setVisibility(View.VISIBLE);
					}
				}

				for (int i = 0; i < baseActivity.frame.getChildCount(); i++) {
					if (baseActivity.frame.getChildAt(i).getId() == baseActivity.vGetId + 123) {
						baseActivity.frame.getChildAt(i).setVisibility(View.INVISIBLE);
					}
				}

				for (int i = 0; i < baseActivity.frame.getChildCount(); i++) {
					if (baseActivity.frame.getChildAt(i).getId() == baseActivity.vGetId + 321) {
						baseActivity.frame.getChildAt(i).setVisibility(View.VISIBLE);
						baseActivity.myProgressBar = (ProgressBar) baseActivity.frame.getChildAt(i);
					}
				}
				// Every package row is disabled; only rows other than the one with id vGetId are
				// dimmed to half alpha.
				for (int i = 0; i < baseActivity.package_layout.getChildCount(); i++) {
					if (baseActivity.package_layout.getChildAt(i).getId() == baseActivity.vGetId) {
						baseActivity.package_layout.getChildAt(i).setEnabled(false);
					} else {
						baseActivity.package_layout.getChildAt(i).setEnabled(false);
						baseActivity.package_layout.getChildAt(i).startAnimation(alphaDown);
					}
				}

				// Back and restore are also disabled and dimmed, so no other action starts while
				// this download runs.
				baseActivity.backbtn.setEnabled(false);
				baseActivity.backbtn.startAnimation(alphaDown);
				baseActivity.restorebtn.setEnabled(false);
				baseActivity.restorebtn.startAnimation(alphaDown);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected Boolean doInBackground(String... input) {
			themeID = input[0];
			user = input[1];
			token = input[2];
			int downloadedSize = 0;
			File file = null;
			Boolean isDownload = false;
			try {

				if (Utils.SDcardState() == 2) {
					File mSdCard = new File(Environment.getExternalStorageDirectory(), "/Android/data/com.melviria.bbq.usa/files/");
					mSdCard.mkdirs();
					file = new File(mSdCard, themeID + ".zip");
				} else {
					File mSdCard = new File(baseActivity.getFilesDir(), "/Android/data/com.melviria.bbq.usa/files/");
					mSdCard.mkdirs();
					file = new File(mSdCard, themeID + ".zip");
				}

				HttpURLConnection urlConnection = (HttpURLConnection) new URL(Utils.BBQ_GET_PACKS).openConnection();
				urlConnection.setRequestProperty("Range", "bytes=" + file.length() + "-");
				try {
					downloadedSize = Integer.parseInt(file.length() + "");
				} catch (Exception e) {
				}
				urlConnection.setDoOutput(true);
				OutputStreamWriter writer = new OutputStreamWriter(urlConnection.getOutputStream());
				JSONObject jsn = new JSONObject();
				jsn.put("developer", "YOUR_DEVELOPER_KEY");
				jsn.put("user", user);
				jsn.put("purchaseToken", token);
				writer.write(jsn.toString());
				writer.flush();
				urlConnection.connect();

				OutputStream myOutput = new BufferedOutputStream(new FileOutputStream(file, true));
				InputStream inputStream = urlConnection.getInputStream();

				byte data[] = new byte[1024];

				int bufferLength = 0;

				while ((bufferLength = inputStream.read(data)) > 0) {
					myOutput.write(data, 0, bufferLength);
					downloadedSize += bufferLength;
					publishProgress(downloadedSize);
					baseActivity.coundDwl = 0;
				}

				inputStream.close();
				myOutput.flush();
				myOutput.close();
			} catch (Exception e) {
				// Any failure while connecting or streaming relaunches BBQPackage on the
				// background thread.
				Intent intent = new Intent(baseActivity, BBQPackage.class);
				baseActivity.startActivity(intent);
				baseActivity.finish();
				// The screen is restarted, so this task ends here: no unzip, no retry.
				cancel(false);
				return false;
			}

			// Accepts an exact match or a difference strictly within 100 bytes, as in the restore
			// task. Any other total skips unzipping and leaves isDownload false.
			if (downloadedSize == baseActivity.myProgressBar.getMax())

			{
				// Unzipped beside the archive, on external or internal storage alike.
				File targetDir = new File(file.getParentFile(), themeID + "/");
				UnzipFile unzipFile = new UnzipFile(file, targetDir);
				unzipFile.unzip();unzipFile.deleteArchive();

				isDownload = true;
			} else if (downloadedSize - baseActivity.myProgressBar.getMax() < 100 && downloadedSize - baseActivity.myProgressBar.getMax() > -100) {
				File targetDir = new File(file.getParentFile(), themeID + "/");
				UnzipFile unzipFile = new UnzipFile(file, targetDir);
				unzipFile.unzip(); unzipFile.deleteArchive();

				isDownload = true;
			}

			// The pack image is fetched and the pack recorded here, off the main thread.
			if (isDownload) {
				// Performs the same listPackage lookup, image download and database update as
				// saveDb, but keyed on themeID. An image failure still lets the database update
				// run.
				try {
					String name = "";
					String desc = "";
					String size = "";
					for (int i = 0; i < BBQPackage.listPackage.size(); i++) {
						String[] temp = BBQPackage.listPackage.get(i).split("\t");
						if (temp[0].equals(themeID)) {
							name = temp[3];
							desc = temp[4];
							size = temp[2];
							try {
								URL url_value = new URL(temp[1].trim());
								URLConnection ucon = url_value.openConnection();
								InputStream inputStream = ucon.getInputStream();
								File imageFile;
								if (Utils.SDcardState() == 2) {
									File mSdCard = new File(Environment.getExternalStorageDirectory(), "/Android/data/com.melviria.bbq.usa/files/");
									mSdCard.mkdirs();
									imageFile = new File(mSdCard, themeID + ".jpg");
								} else {
									File mSdCard = new File(baseActivity.getFilesDir(), "/Android/data/com.melviria.bbq.usa/files/");
									mSdCard.mkdirs();
									imageFile = new File(mSdCard, themeID + ".jpg");
								}

								OutputStream myOutput = new BufferedOutputStream(new FileOutputStream(imageFile, false));

								byte data[] = new byte[1024];

								int bufferLength = 0;

								while ((bufferLength = inputStream.read(data)) > 0) {
									myOutput.write(data, 0, bufferLength);
								}

								inputStream.close();
								myOutput.flush();
								myOutput.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					PurchaseDatabase mDb = new PurchaseDatabase(baseActivity);
					mDb.updatePurchase(themeID, name, desc, size);
					mDb.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			return isDownload;

		}

		@Override
		protected void onProgressUpdate(Integer... downloaded) {
			baseActivity.myProgressBar.setProgress(downloaded[0]);
		}

		@Override
		protected void onPostExecute(Boolean isDownload) {
			boolean flagDwn = true;
			// A success shows a toast and logs a Flurry event with themeID under the key "Name"; a
			// logging failure is ignored.
			if (isDownload) {
				flagDwn = false;
				Toast.makeText(baseActivity, "Downloaded successfully!", Toast.LENGTH_LONG).show();

				try {
					logPurchasePackage("Name", themeID);
				}

				catch (Exception e) {
				}
			}

			final Activity activity = baseActivity;
			// A cancelled run never reaches this point, because AsyncTask calls onCancelled
			// instead. On failure with the counter under 15, the same download is scheduled again.
			// The counter is reset whenever data arrives, so only 15 runs in a row without data
			// lead to the failure toast and relaunch.
			if (flagDwn && baseActivity.coundDwl < 15) {
				baseActivity.coundDwl++;
				// The retry is posted 3 s later, so the main thread goes on.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						downloadTaskAmazon(themeID, user, token);
					}
				}, 3000);
			} else if (flagDwn) {
				Toast.makeText(baseActivity, "Downloaded failed!", Toast.LENGTH_LONG).show();
				baseActivity.coundDwl = 0;
				Intent intent = new Intent(baseActivity, BBQPackage.class);
				activity.startActivity(intent);
				activity.finish();
			} else {
				baseActivity.coundDwl = 0;
				Intent intent = new Intent(baseActivity, BBQPackage.class);
				activity.startActivity(intent);
				activity.finish();
			}

		}
	}

	/**
	 * Sends a single-entry map as the parameters of a Flurry "Purchase" event.
	 */
	private void logPurchasePackage(String key, String value) {
		HashMap<String, String> purchase = new HashMap<String, String>();
		purchase.put(key, value);

		FlurryAgent.logEvent("Purchase", purchase);
	}

	/**
	 * Connect opens the system wireless settings. Back closes the prompt and relaunches
	 * BBQPackage, finishing the current screen.
	 */
	private void showInternetDisable() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(baseActivity);
		alertDialogBuilder.setMessage("No Internet connection").setCancelable(false).setPositiveButton("Connect", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

				Intent wirelessSettingsIntent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
				baseActivity.startActivity(wirelessSettingsIntent);
			}
		});
		alertDialogBuilder.setNegativeButton("Back", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				Intent intent = new Intent(baseActivity, BBQPackage.class);
				baseActivity.startActivity(intent);
				baseActivity.finish();
			}
		});
		AlertDialog alert = alertDialogBuilder.create();
		alert.show();
	}

}
