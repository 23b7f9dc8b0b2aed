/*
 * Robolectric tests of the achievements list. Each test sets a stored counter, opens the list with
 * choose_achieve, and checks a row's star and progress bar, the popup or toast a tap on the row
 * brings, and the share started by the popup's button. openReachedPlayAchievement is the common
 * set-up: it stores a PlayMessage count of 1, opens the list and taps row 1.
 */
package com.telratro;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.funxl.cattranslator.R;
import com.telratro.activity.MainActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.FileInputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AchieveTest extends AppTestBase {

    /** Row i of the list: tiers in order, six kinds each, so row 1 is tier 1 of PlayMessage. */
    private View row(int i) {
        return ((ListView) activity.findViewById(R.id.cats_achieve_layout)).getChildAt(i);
    }

    private int progress(int i) {
        return ((ProgressBar) row(i).findViewById(R.id.achieve_progress)).getProgress();
    }

    private String openReachedPlayAchievement() {
        // The counter is stored before the list is opened. The method returns the row's name,
        // which the popup text and the shared text are matched against.
        MainActivity.sFun.setVar("achieve_PlayMessage", "1");
        click(R.id.choose_achieve);
        row(1).findViewById(R.id.achieve_inner).performClick();
        idle(1000);
        return ((TextView) row(1).findViewById(R.id.achieve_name)).getText().toString();
    }

    @Test
    public void reachedTierOpensItsPopup() {
        String name = openReachedPlayAchievement();
        assertEquals(activity.getString(R.string.achievements), text(R.id.top_text));
        assertEquals(R.drawable.star_1, shadowOf(((ImageView) row(1).findViewById(R.id.achieve_star))
                .getDrawable()).getCreatedFromResId());
        // A count of 1 fills the bar of tier 1 completely, to 100.
        assertEquals(100, progress(1));
        assertTrue(shown(R.id.popup));
        assertEquals(activity.getString(R.string.ach), text(R.id.popup_head));
        assertEquals(name, text(R.id.popup_text));
    }

    @Test
    public void giftCountdownDoesNotWriteOverAchievementPopup() {
        // Takes the gift offered at start, which starts its countdown. The two extra seconds later
        // on give that countdown time to change the popup text if it were going to.
        click(R.id.popup_button);
        String name = openReachedPlayAchievement();
        idle(2000);
        assertEquals(name, text(R.id.popup_text));
    }

    @Test
    public void progressLeavesOutStartingCommandsAndUnreachedTierToasts() {
        // Row 0 is tier 1 of OpenMessage. A stored count of 9 shows as 30 on its bar, and since
        // the tier is not reached, the tap gives the opennew toast instead of a popup.
        MainActivity.sFun.setVar("achieve_OpenMessage", "9");
        click(R.id.choose_achieve);
        assertEquals(30, progress(0));
        row(0).findViewById(R.id.achieve_inner).performClick();
        assertEquals(activity.getString(R.string.opennew), ShadowToast.getTextOfLatestToast());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void popupButtonSharesSquarePictureWithText() throws Exception {
        String name = openReachedPlayAchievement();
        click(R.id.popup_button);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // AppTestBase clears the profile name, so the text starts with the unknowncat name
        // followed by the achievement's name.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)
                .contains(activity.getString(R.string.unknowncat) + " - " + name + "!"));
        Uri picture = send.getParcelableExtra(Intent.EXTRA_STREAM);
        Bitmap shared = BitmapFactory.decodeStream(new FileInputStream(picture.getPath()));
        assertEquals(shared.getWidth(), shared.getHeight());
        assertNotEquals(0, shared.getPixel(shared.getWidth() / 2, shared.getHeight() / 2));
    }
}
