// Stand-in for the Android support library's android.support.v4.content.WakefulBroadcastReceiver
// (not served here): a BroadcastReceiver whose startWakefulService starts the given service.
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public abstract class WakefulBroadcastReceiver extends BroadcastReceiver {

    /**
     * No wake lock, unlike the library.
     */
    public static ComponentName startWakefulService(Context context, Intent intent) {
        // The system takes a copy of the intent, as a device's startService does across processes.
        return context.startService(new Intent(intent));
    }
}
