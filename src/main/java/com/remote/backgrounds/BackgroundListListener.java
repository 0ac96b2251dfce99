/*
 * A callback pair the list fetcher uses to report when its request starts and what it returns.
 */
package com.remote.backgrounds;

import java.util.ArrayList;

/** Told on the main thread when the remote background list starts and when it is in (empty on failure). */
public interface BackgroundListListener {
	void onScanStarted();

	void onScanFinished(ArrayList<?> items);
}
