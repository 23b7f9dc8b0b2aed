/*
 * Full-screen start screen that, on creation, builds a set of ad, share, utility and purchase
 * helpers and stores them in static fields so other classes can reach them without a reference to
 * the activity. It registers itself for see-also offers and push messages, and it starts analytics
 * session tracking. Runtime permissions flow through three methods: requestPermStart checks the
 * list, requestPermission asks only for the missing ones with code 1, and
 * onRequestPermissionsResult reports the outcome and may open the camera. Each onCreate replaces
 * every static helper with one bound to the new activity.
 */
package com.telratro.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.amplitude.api.Amplitude;
import com.funxl.cattranslator.R;
import com.telratro.adv.GAdv;
import com.telratro.adv.UnityAd;
import com.telratro.constants.WConstants;
import com.telratro.staff.Main;
import com.telratro.utils.CameraView;
import com.telratro.utils.SFun;
import com.telratro.utils.Share;

import java.util.ArrayList;
import java.util.Arrays;

import org.telratro.sdk.WazzAdvertising;
import org.telratro.sdk.WazzApplication;
import org.telratro.sdk.WazzTrackedActivity;
import org.telratro.sdk.advertising.SeeAlsoReceiver;
import org.telratro.sdk.push.PushReceiver;

public class StartActivity extends Activity implements WazzTrackedActivity, SeeAlsoReceiver, PushReceiver {
    @Override
    public void onSeeAlsoReceived(final String successText, Bitmap icon, final Runnable clickAction) {
        // The offer text and click action are stored from the UI thread, and the icon is ignored.
        runOnUiThread(new Runnable() {
            public void run() {
                advStr= successText;
                advRun= clickAction;
            }
        });
    }
    @Override
    public Context getContext() {
        return this;
    }
    @Override
    public String getActivityName() {
        // Reports a fixed name to the tracking interface rather than this class's name.
        return "MainActivity";
    }

    private static String LOG_TAG;

    /**
     * These are static and shared, so the most recently created activity's helpers win.
     */
    public static GAdv adV;
    public static UnityAd unityAd;
    public static WazzAdvertising wazzAdvertising;
    public static Share shareAll;
    public static SFun sFun;
    public CameraView camera;
    public static Main buyer;

    /**
     * This holds the last see-also offer, and it stays empty or null until onSeeAlsoReceived has
     * run.
     */
    public static String advStr ="";
    public static Runnable advRun= null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );

        setContentView(R.layout.activity_main);
        // The tag is set before the helpers are built, because classes such as the adapters prefix
        // their own tag with it in their constructors.
        WConstants.LOG_TAG= getResources().getString(R.string.log_tag);
        LOG_TAG= WConstants.LOG_TAG +getClass().getSimpleName();

        adV= new GAdv(this);
        adV.init(false);

        wazzAdvertising= new WazzAdvertising(this);
        wazzAdvertising.loadAd(true);
        wazzAdvertising.loadSeeAlso(this);
        ((WazzApplication) getApplication()).registerPushReceiver(this);

        unityAd= new UnityAd(this);
        unityAd.setDebug(false);
        shareAll=new Share(this);
        sFun= new SFun(this);
        buyer= new Main(this);

        // initialize returns the same instance, so foreground tracking is enabled on it in one
        // chain.
        Amplitude.getInstance()
                .initialize(this, getString(R.string.amplitude_key))
                .enableForegroundTracking(getApplication());
        Amplitude.getInstance().trackSessionEvents(true);

    }

    @Override
    public void onPushReceived(Bundle messageData) {
        Log.i("SDK_MAIN_ACTIVITY", "Activity received push: "+messageData.getString("message"));
    }


    /**
     * The whole list is requested as soon as any entry is ungranted. The camera opens here only
     * when every entry is already granted and CAMERA is among them.
     */
    public void requestPermStart(String[] permissions){
        boolean requestPerm= false;
        for (int i=0;i<permissions.length;i++) if (ActivityCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED){ requestPerm= true; break; }
        if (requestPerm) requestPermission(permissions,1);
        else {
            // Example: with [CAMERA, RECORD_AUDIO] and only RECORD_AUDIO granted, the request path
            // is taken and the camera is not opened here.
            if (Arrays.asList(permissions).contains(Manifest.permission.CAMERA)) camera.open();
        }
    }

    private void requestPermission(String[] permission,int requestCode){
        // Stores the code so onRequestPermissionsResult can tell its own results from others.
        WConstants.REQUEST_PERMISSION_CODE=requestCode;
        ArrayList<String> requestPermArray= new ArrayList<>();
        for (int i=0;i<permission.length;i++) if (ActivityCompat.checkSelfPermission(this, permission[i]) != PackageManager.PERMISSION_GRANTED) requestPermArray.add(permission[i]);
        // Only the permissions not yet granted are asked for. For example, [CAMERA, RECORD_AUDIO]
        // with CAMERA granted requests only RECORD_AUDIO.
        String[] requestPerm= requestPermArray.toArray(new String[requestPermArray.size()]);

        // When nothing is missing, no toast is shown and no request is sent.
        if (requestPerm.length>0){
            boolean needed= true;
            for (int i=0;i<requestPerm.length;i++){
                // needed ends true if any missing permission should show a rationale; then a toast
                // explains the request first.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, requestPerm[i])) { needed=true; break; }
                else needed=false;
            }
            if (needed){
                Toast.makeText(this, R.string.permission_need, Toast.LENGTH_SHORT).show();
            }
            ActivityCompat.requestPermissions(this, requestPerm,requestCode);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results carrying any other code go to the superclass.
        if (requestCode == WConstants.REQUEST_PERMISSION_CODE ){
            boolean granted= false;
            // granted ends true only when every result is granted. An empty result array, which
            // Android returns when the request is interrupted, leaves it false and shows the
            // not-granted toast.
            for (int i=0;i<grantResults.length;i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) { granted = true; }
                else { granted= false; break; }
            }

            if (granted) Toast.makeText(this, R.string.permission_granted, Toast.LENGTH_SHORT).show();
            else Toast.makeText(this, R.string.permission_notgranted, Toast.LENGTH_SHORT).show();
            // The camera opens whenever the first requested permission is CAMERA and it was
            // granted, whatever happened to the others.
            if (grantResults.length>0&&grantResults[0]==PackageManager.PERMISSION_GRANTED&&permissions[0].equals(Manifest.permission.CAMERA))  camera.open();
        }
        else super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        unityAd.onResume();
    }

    @Override
    public void onDestroy() {
        // The purchase helper is shut down before the activity itself is torn down.
        buyer.onDestroyBuyer();
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public static void showToast(Context context, String message) { Toast.makeText(context, message, Toast.LENGTH_LONG).show(); }
}
