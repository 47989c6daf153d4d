/*
 * Tests the loading screen's catalogue fetch and its cache: each launch should reach home with
 * BBQPackage.listPackage filled, each entry being tab-separated fields with the pack id first. The
 * catalogue JSON and the time it was saved are kept in BBQLoading's preferences under "loadData"
 * and "loadimg". The tests cover no network, reuse of a fresh cache, a cached pack that is not
 * usa, a tablet screen, a mobile-only connection and a server that cannot be reached.
 */
package com.melviria.bbq;

import static com.melviria.bbq.BBQHost.launch;
import static com.melviria.bbq.BBQHost.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

public class StartTest extends AppTest {
	/**
	 * A one-pack catalogue in the server's JSON shape, with the pack id "usa.cached".
	 */
	private static final String CACHED = "{\"packs\":[{\"id\":\"usa.cached\",\"iconUrl\":\"http://localhost:1/x.jpg\","
			+ "\"size\":\"5\",\"name\":\"Cached\",\"desc\":\"d\"}]}";

	private SharedPreferences loadingPreferences() {
		// The preferences file is named after BBQLoading's class; mode 0 is MODE_PRIVATE.
		return RuntimeEnvironment.getApplication().getSharedPreferences(BBQLoading.class.getName(), 0);
	}

	@Test
	public void loadingReachesHomeWithTheServersCatalogue() throws Exception {
		launch();

		// The list is passed as the message, so a failure shows what was loaded.
		assertEquals(BBQPackage.listPackage.toString(), 1, BBQPackage.listPackage.size());
		assertTrue(BBQPackage.listPackage.get(0).startsWith("usa.sports\t"));
		assertTrue(loadingPreferences().getString("loadData", "").contains("\"usa.sports\""));
		assertNotNull(BBQPackage.listPackageBitmap.get("usa.sports"));
	}

	@Test
	public void withNoNetworkBackOpensHomeWithNoPacks() throws Exception {
		BBQHost.phone(false);
		// An old entry is planted first, so the test proves that it gets cleared.
		BBQPackage.listPackage = new ArrayList<String>(Arrays.asList("usa.old\t\t1\tOld\tfrom an earlier load"));
		BBQLoading loading = Robolectric.buildActivity(BBQLoading.class).setup().get();

		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

		next(loading, BBQHome.class);
		assertTrue(BBQPackage.listPackage.isEmpty());
	}

	@Test
	public void aCatalogueUnder12HoursOldIsReusedUnlessAPackIsNotUsa() throws Exception {
		// Saving the time as now makes the cache fresh, so launch should reuse it without
		// fetching.
		loadingPreferences().edit().putLong("loadimg", new Date().getTime()).putString("loadData", CACHED).commit();
		launch();
		assertEquals("usa.cached", BBQPackage.listPackage.get(0).split("\t")[0]);

		loadingPreferences().edit().putLong("loadimg", new Date().getTime())
				.putString("loadData", CACHED.replace("usa.cached", "france.cached")).commit();
		launch();
		// A cached pack whose id is not usa makes loading fetch from the server again and replace
		// the stored catalogue.
		assertEquals("usa.sports", BBQPackage.listPackage.get(0).split("\t")[0]);
		assertFalse(loadingPreferences().getString("loadData", "").contains("france"));
	}

	@Test
	@Config(qualifiers = "w800dp-h1280dp")
	public void aTabletGetsThePackIcons() throws Exception {
		launch();
		assertNotNull(BBQPackage.listPackageBitmap.get("usa.sports"));
	}

	@Test
	public void aPhoneWithoutWifiLoadsOverMobile() throws Exception {
		// No Wi-Fi radio at all (null), with mobile connected.
		BBQHost.radio(ConnectivityManager.TYPE_WIFI, null);
		BBQHost.radio(ConnectivityManager.TYPE_MOBILE, true);
		launch();
		assertEquals(1, BBQPackage.listPackage.size());
	}

	@Test
	public void aCatalogueThatCouldNotBeFetchedIsAskedForAgainAtTheNextStart() throws Exception {
		BBQHost.stopServer();
		launch();
		assertTrue(BBQPackage.listPackage.isEmpty());
		// A failed fetch stores no load time, so the next start fetches again.
		assertEquals(0, loadingPreferences().getLong("loadimg", 0));

		BBQHost.startServer();
		launch();
		assertEquals(1, BBQPackage.listPackage.size());
	}
}
