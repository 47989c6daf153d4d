package com.melviria.bbq;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melviria.bbq.utils.Utils;

import java.io.File;
import java.net.URI;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import packserver.PackServer;

/**
 * The app's host here: runs the stand-in pack server and launches BBQLoading in Robolectric, with
 * Wi-Fi connected and external storage mounted as on a phone, printing what the screens show until
 * the home screen is up. The tests share its helpers.
 */
@RunWith(RobolectricTestRunner.class)
public class BBQHost {
	private static PackServer server;

	/** Starts the stand-in pack server from stubs/ once, where Utils.BBQ_SERVER points. */
	static void startServer() throws Exception {
		if (server == null) {
			server = new PackServer(URI.create(Utils.BBQ_SERVER).getPort(), new File("stubs/packs"));
			server.start();
		}
	}

	/** Mounted external storage, and Wi-Fi connected or no network at all. */
	static void phone(boolean online) {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(online ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, online,
				online ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setActiveNetworkInfo(online ? wifi : null);
	}

	/** Runs the main thread until done holds, for at most 20 s. */
	static void waitUntil(Callable<Boolean> done) throws Exception {
		for (long end = System.currentTimeMillis() + 20000; !done.call(); Thread.sleep(10)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Shows the screen that from started, once it has started one. */
	static <T extends Activity> T next(final Activity from, Class<T> screen) throws Exception {
		waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (!screen.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError(screen.getName() + " expected, " + intent.getComponent() + " started");
		}
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The texts that a screen shows. */
	static String shows(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		} else if (view instanceof TextView) {
			return " [" + ((TextView) view).getText() + "]";
		}
		String texts = "";
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			texts += shows(((ViewGroup) view).getChildAt(i));
		}
		return texts;
	}

	@Test
	public void run() throws Exception {
		startServer();
		phone(true);
		Activity loading = Robolectric.buildActivity(BBQLoading.class).setup().get();
		System.out.println("BBQLoading, loading the catalogue from " + Utils.BBQ_PACKS_INFO);
		BBQHome home = next(loading, BBQHome.class);
		System.out.println("Catalogue: " + BBQPackage.listPackage);
		System.out.println("BBQHome shows:" + shows(home.getWindow().getDecorView()));
	}
}
