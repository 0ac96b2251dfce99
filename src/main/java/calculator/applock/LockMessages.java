/*
 * Shows the given text as a short toast on the given context.
 */
package calculator.applock;

import android.content.Context;
import android.widget.Toast;

/** Short messages to the user. */
public class LockMessages {
	public static void show(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}
