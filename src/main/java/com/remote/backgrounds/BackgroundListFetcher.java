/*
 * Runs the list request on a worker thread as soon as the fetcher is constructed. It turns the
 * JSON array of names into BackgroundItem entries whose path and thumbnail are both the file's
 * URL, and hands them to the listener on the main thread.
 */
package com.remote.backgrounds;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import org.json.JSONArray;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

import app.locker.list.StreamUtils;
import model.BackgroundItem;

/**
 * Fetches the list named by listName from the themes server (base URL: pref "themesServerUrl") as
 * soon as it is made. The server answers GET <base>/<listName> with a JSON array of file names,
 * each served at <base>/<listName>/<name>. The listener gets BackgroundItems not yet downloaded,
 * or an empty list when the server cannot be reached.
 */
public class BackgroundListFetcher extends AsyncTask<Void, Void, ArrayList<BackgroundItem>> {
	public static final String PREF_SERVER_URL = "themesServerUrl";
	public static final String DEFAULT_SERVER_URL = "http://127.0.0.1:8765";
	String listUrl;
	BackgroundListListener listener;

	public BackgroundListFetcher(Context context, String listName, BackgroundListListener listener) {
		this.listener = listener;
		listUrl = PreferenceManager.getDefaultSharedPreferences(context)
				.getString(PREF_SERVER_URL, DEFAULT_SERVER_URL) + "/" + listName;
		// onScanStarted is called from the constructor, on the caller's thread, before the request
		// begins.
		listener.onScanStarted();
		executeOnExecutor(THREAD_POOL_EXECUTOR);
	}

	@Override
	protected ArrayList<BackgroundItem> doInBackground(Void... params) {
		ArrayList<BackgroundItem> items = new ArrayList<BackgroundItem>();
		try {
			InputStream in = BackgroundDownloader.connect(listUrl).getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				StreamUtils.copyStream(in, out);
			} finally {
				in.close();
			}
			JSONArray names = new JSONArray(out.toString("UTF-8"));
			for (int i = 0; i < names.length(); i++) {
				// Each name is URL-encoded before it is joined, so "blue sky.jpg" becomes
				// "blue%20sky.jpg" in the URL.
				String url = listUrl + "/" + Uri.encode(names.getString(i));
				items.add(new BackgroundItem(url, url, false));
			}
		} catch (Exception e) {
			// Any failure, including a bad JSON entry partway through, clears the items already
			// added, so the listener gets either the whole list or none of it.
			items.clear();
		}
		return items;
	}

	@Override
	protected void onPostExecute(ArrayList<BackgroundItem> items) {
		listener.onScanFinished(items);
	}
}
