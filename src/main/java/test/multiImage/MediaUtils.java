/*
 * Turns media-store cursor rows into MediaFile records, taking each modification time from the
 * file on disk, and formats a media file's duration for display.
 */
package test.multiImage;

import android.annotation.TargetApi;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@TargetApi(10)
public class MediaUtils {
	public static String cachedPath;

	public static List<MediaFile> queryMedia(Cursor cursor, MediaFolder album) {
		List<MediaFile> list = new ArrayList<MediaFile>();

		// For each row, column 0 is read as the numeric id and column 1 as the file path.
		if (cursor != null && cursor.moveToFirst()) {
			do {
				String path = cursor.getString(1);

				MediaFile photo = new MediaFile(cursor.getInt(0), path, album, getLastModified(path), false);
				list.add(photo);
			} while (cursor.moveToNext());

			cursor.close();
		}
		return list;
	}

	private static long getLastModified(String path) {
		File photoFile = new File(path);
		// java.io.File returns 0 when the file does not exist or cannot be read.
		return photoFile.lastModified();
	}

	public static String getDurationText(String mPath, MediaMetadataRetriever durationExtractor) {
		String durationText;

		try {
			String duration = null;
			durationExtractor.setDataSource(mPath);
			try {
				Log.e("file", mPath);
				duration = durationExtractor.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			} catch (Exception e) {
				Log.e("getDurationMark", e.toString());
				duration = "0";
			}
			// A missing or empty value is treated as zero, which displays as 00:00.
			if (duration == null) {
				duration = "0";
			} else if (duration.isEmpty()) {
				duration = "0";
			}
			int dur = Integer.parseInt(duration);
			dur = dur / 1000;

			// Here sec holds whole minutes past the hour and min holds seconds. For example,
			// 3725000 ms gives 3725 s, hou 1, sec 2 and min 5, shown as 1:02:05, while 65000 ms
			// shows as 01:05.
			int hou = dur / 3600;
			int sec = dur % 3600 / 60;
			int min = dur % 60;

			StringBuilder sb = new StringBuilder();

			if (hou > 0) {
				sb.append(hou + ":");
			}
			if (sec < 10) {
				sb.append("0" + sec);
			} else {
				sb.append(sec);
			}
			sb.append(":");
			if (min < 10) {
				sb.append("0" + min);
			} else {
				sb.append(min);
			}

			durationText = sb.toString();
		} catch (Exception e) {
			Log.e("getDurationMark", e.toString());
			durationText = "?:??";
		}
		return durationText;
	}

}
