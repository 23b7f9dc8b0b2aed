/*
 * Checks MainActivity's navigation: the back button, the microphone permission request with the
 * toast for each answer, and how often the ad object is asked to show. Permission answers are fed
 * back by calling onRequestPermissionsResult with the request code Robolectric recorded.
 */
package com.telratro;

import android.Manifest;
import android.content.pm.PackageManager;

import com.funxl.cattranslator.R;
import com.telratro.activity.MainActivity;
import com.telratro.adv.GAdv;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NavigationTest extends AppTestBase {
    /**
     * The only permission the record screen asks for; it serves both as the expected request and
     * as the answered array.
     */
    private static final String[] MIC = {Manifest.permission.RECORD_AUDIO};

    @Test
    public void backReturnsToCommandsThenLeaves() {
        // From achievements, the first back press must return to the commands screen (fragment2)
        // without finishing. Only the second back press finishes the activity. The idle lets the
        // screen change complete.
        click(R.id.choose_achieve);
        activity.onBackPressed();
        idle(1000);
        assertEquals(activity.getString(R.string.commands), text(R.id.top_text));
        assertTrue(MainActivity.fragment2.isVisible());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void permissionRequestAndItsToasts() {
        click(R.id.choose_record);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(MIC, request.requestedPermissions);
        // The same request is answered denied and then granted, and each answer must show its own
        // toast.
        activity.onRequestPermissionsResult(request.requestCode, MIC, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.permission_notgranted), ShadowToast.getTextOfLatestToast());
        activity.onRequestPermissionsResult(request.requestCode, MIC, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(activity.getString(R.string.permission_granted), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deniedBeforeExplainsAndAsksAgain() {
        // When the package manager reports that a rationale should be shown, the app is expected
        // to show the permission_need toast and still request the permission.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(MIC[0], true);
        click(R.id.choose_record);
        assertArrayEquals(MIC, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertEquals(activity.getString(R.string.permission_need), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void adIsAskedOnEverySecondScreenSwitch() {
        final List<Integer> asked = new ArrayList<Integer>();
        // Replaces the static ad holder with a GAdv subclass that only records the requested
        // delays, so no real ad is loaded.
        MainActivity.adV = new GAdv(activity) {
            @Override
            public void showAD(int delay) {
                asked.add(delay);
            }
        };
        // The first switch asks for an ad. Tapping the current screen again and then switching to
        // commands add no request, and the switch to the cat screen asks again.
        click(R.id.choose_achieve);
        assertEquals(1, asked.size());
        click(R.id.choose_achieve);
        click(R.id.choose_commands);
        assertEquals(1, asked.size());
        click(R.id.choose_cat);
        assertEquals(2, asked.size());
    }
}
