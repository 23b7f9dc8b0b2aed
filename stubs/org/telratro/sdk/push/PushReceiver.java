// Stand-in for the app maker's SDK org.telratro.sdk.push.PushReceiver (not served here): the
// callback the app's activity implements.
package org.telratro.sdk.push;

import android.os.Bundle;

public interface PushReceiver {
    void onPushReceived(Bundle messageData);
}
