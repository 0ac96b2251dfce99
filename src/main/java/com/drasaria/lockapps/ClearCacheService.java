/*
 * Deletes one folder tree on the IntentService worker thread. IntentService stops itself once its
 * queue is empty.
 */
package com.drasaria.lockapps;

import android.app.IntentService;
import android.content.Intent;
import android.os.Environment;

import org.apache.commons.io.FileUtils;

import java.io.File;

/**
 * Started by the alarm set after a share: removes the copies made for sharing under
 * <external storage>/Android/data/<package>/.noMedia, then stops itself.
 */
public class ClearCacheService extends IntentService {
	public ClearCacheService() {
		super("ClearCacheService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// deleteQuietly returns instead of throwing when the folder is missing or cannot be
		// removed, so repeated runs do no harm.
		FileUtils.deleteQuietly(new File(Environment.getExternalStorageDirectory() + "/Android/data/" + getPackageName() + "/.noMedia"));
	}
}
