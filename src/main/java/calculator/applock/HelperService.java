/*
 * Each time it is started, this service builds an ongoing notification that opens
 * CalculatorActivity and enters the foreground with it. It then leaves the foreground at once,
 * removing that notification, and stops itself. launch is the static entry point for starting it
 * from any Context. onBind returns null, so the service cannot be bound.
 */
package calculator.applock;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.drasaria.lockapps.CalculatorActivity;
import com.calculatorvault.hideapps.photosvideos.R;

public class HelperService extends Service {
    public HelperService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final Intent i = new Intent(this, CalculatorActivity.class);
        final PendingIntent pending = PendingIntent.getActivity(this, 0, i, 0);
        String head = getString(R.string.app_name);
        String appMessage = getString(R.string.app_name);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setSmallIcon(R.drawable.ic_transparent);
        builder.setContentTitle(head);
        builder.setContentText(appMessage);
        builder.setWhen(System.currentTimeMillis());
        builder.setContentIntent(pending);
        builder.setOngoing(true);
        // Enter the foreground briefly, then leave it and stop right away
        startForeground(0xabcd32, builder.build());
        // stopForeground(true) removes the notification just posted. START_NOT_STICKY means the
        // system does not recreate the service after stopSelf.
        stopForeground(true);
        this.stopSelf();
        return START_NOT_STICKY;
    }

    public static void launch(final Context c) {
        Intent intent = new Intent(c, HelperService.class);
        c.startService(intent);
    }
}
