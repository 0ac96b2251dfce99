/*
 * Downloads one remote file into the app's BackGround folder on a worker thread and reports the
 * outcome through a callback. download names the target after the URL's last path part and copies
 * the response into it. On any I/O error or short read it deletes the file, so a failed download
 * leaves nothing behind. connect is shared with the list fetcher so both use the same timeouts.
 */
package com.remote.backgrounds;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.locker.list.StreamUtils;

/** Downloads a remote background into files/BackGround/<its file name>; the callback runs on the main thread. */
public class BackgroundDownloader {

	public interface DownloadCallback {
		void onDownloadComplete();

		void onDownloadFailed();
	}

	Context context;
	DownloadCallback callback;

	public BackgroundDownloader(Context context, DownloadCallback callback) {
		this.context = context;
		this.callback = callback;
	}

	/** An HTTP GET with timeouts, so an unreachable server fails instead of hanging. */
	public static HttpURLConnection connect(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(10000);
		return connection;
	}

	public void download(final String url) {
		// The name is the part after the last slash, so .../list/sky.jpg is saved as
		// BackGround/sky.jpg, overwriting any file of that name.
		final File file = new File(context.getFilesDir() + "/BackGround", new File(url).getName());
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					file.getParentFile().mkdirs();
					HttpURLConnection connection = connect(url);
					InputStream in = connection.getInputStream();
					FileOutputStream out = new FileOutputStream(file);
					try {
						StreamUtils.copyStream(in, out);
					} finally {
						in.close();
						out.close();
					}
					// A connection closed early gives a short file, which is a failed download too.
					if (connection.getContentLength() < 0 || file.length() == connection.getContentLength())
						return true;
				} catch (IOException e) {
				}
				file.delete();
				return false;
			}

			@Override
			protected void onPostExecute(Boolean done) {
				if (done)
					callback.onDownloadComplete();
				else
					callback.onDownloadFailed();
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
