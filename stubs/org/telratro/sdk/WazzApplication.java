// Stand-in for the app maker's SDK org.telratro.sdk.WazzApplication (not served here): an
// Application that keeps the registered push receiver. No pushes come here.
package org.telratro.sdk;

import android.app.Application;

import org.telratro.sdk.push.PushReceiver;

public class WazzApplication extends Application {
    private PushReceiver pushReceiver;

    public void registerPushReceiver(PushReceiver receiver) {
        pushReceiver = receiver;
    }
}
