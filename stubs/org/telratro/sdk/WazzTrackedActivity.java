// Stand-in for the app maker's SDK org.telratro.sdk.WazzTrackedActivity (not served here): the
// members the app's activity implements.
package org.telratro.sdk;

import android.content.Context;

public interface WazzTrackedActivity {
    Context getContext();

    String getActivityName();
}
