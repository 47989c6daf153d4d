package com.melviria.bbq;

import android.content.res.AssetManager;

import java.io.IOException;
import java.util.TreeSet;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager14;

/**
 * Robolectric lists every file below an asset folder, where a phone lists the folder's own
 * entries (BBQPackage looks for the entry "usa"): this lists them as a phone does.
 */
@Implements(value = AssetManager.class, minSdk = 34)
public class ShadowAssetList extends ShadowArscAssetManager14 {

	@Implementation
	protected static String[] nativeList(long ptr, String path) throws IOException {
		TreeSet<String> entries = new TreeSet<String>();
		for (String file : ShadowArscAssetManager14.nativeList(ptr, path)) {
			entries.add(file.split("/")[0]);
		}
		return entries.toArray(new String[0]);
	}
}
