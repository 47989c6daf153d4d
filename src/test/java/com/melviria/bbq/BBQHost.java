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
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import packserver.PackServer;

/**
 * The app's host here: runs the stand-in pack server and launches BBQLoading in Robolectric, with
 * Wi-Fi connected and external storage mounted as on a phone, printing what the screens show until
 * the home screen is up. The tests run the app through the same steps.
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

	/** The pack server goes down; the next test, or startServer, starts it again. */
	static void stopServer() {
		server.stop();
		server = null;
	}

	/** A phone with Wi-Fi and mounted storage, and the stand-in pack server running. */
	static void phoneWithServer() throws Exception {
		startServer();
		phone(true);
		// The question marks animate for as long as a screen shows: frames follow the clock that
		// a run moves on, or running the main thread would never end. waitUntil moves it on.
		ShadowChoreographer.setPaused(true);
	}

	/** Starts the app at its launcher and returns the home screen that loading opens. */
	static BBQHome launch() throws Exception {
		final BBQLoading loading = Robolectric.buildActivity(BBQLoading.class).setup().get();
		BBQHome home = next(loading, BBQHome.class);
		waitUntil(loading::isFinishing);
		return home;
	}

	/** Mounted external storage, and Wi-Fi connected or no network at all. */
	static void phone(boolean online) {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = network(ConnectivityManager.TYPE_WIFI, online);
		shadowOf(cm).setActiveNetworkInfo(wifi);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, false));
	}

	/** The phone's Wi-Fi or mobile radio: connected, not connected, or missing (null). */
	static void radio(int type, Boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(type, connected == null ? null : network(type, connected));
	}

	private static NetworkInfo network(int type, boolean connected) {
		return ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, type, 0, connected,
				connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
	}

	/** Runs the main thread's clock on by ms. */
	static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Runs the main thread and its clock until done holds, for at most 20 s. */
	static void waitUntil(Callable<Boolean> done) throws Exception {
		for (long end = System.currentTimeMillis() + 20000; !done.call(); Thread.sleep(10)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			idleFor(10);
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
		phoneWithServer();
		System.out.println("BBQLoading, loading the catalogue from " + Utils.BBQ_PACKS_INFO);
		BBQHome home = launch();
		System.out.println("Catalogue: " + BBQPackage.listPackage);
		System.out.println("BBQHome shows:" + shows(home.getWindow().getDecorView()));
	}
}
