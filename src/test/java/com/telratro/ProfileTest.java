/*
 * Opens the profile screen before each test and checks three things. The typed name must be stored
 * in the profilename variable and shown in the top bar. The swimming fish must move while each of
 * the three rows keeps exactly FISH_COUNT views. A cleared name must show the unknowncat text.
 * Paused frames tie the fish animation to the idled clock.
 */
package com.telratro;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.funxl.cattranslator.R;
import com.telratro.activity.MainActivity;
import com.telratro.constants.WConstants;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowChoreographer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

public class ProfileTest extends AppTestBase {

    /**
     * The fish swim without end, and Robolectric's unpaused choreographer moves the clock on
     * with every frame, so an idle would never finish: frames here follow the idled clock.
     */
    @Before
    public void openProfile() {
        ShadowChoreographer.setPaused(true);
        click(R.id.profile_top);
    }

    @Test
    public void typedNameIsKeptAndShownFishSwimNextGoesToCommands() {
        ((EditText) activity.findViewById(R.id.profile_name)).setText("Tom");
        View fish = ((ViewGroup) activity.findViewById(R.id.profile_fish_1)).getChildAt(0);
        // The position is taken before idling. The 0.1 delta means the fish must move more than a
        // tenth of a pixel to count as swimming.
        float x = fish.getX();
        idle(500);
        assertNotEquals(x, fish.getX(), 0.1f);
        click(R.id.profile_next);
        assertEquals("Tom", MainActivity.sFun.getVar("profilename"));
        assertEquals("Tom", text(R.id.profile_top_name));
        assertEquals(activity.getString(R.string.commands), text(R.id.top_text));
    }

    @Test
    public void finishedFishLeaveTheirRowAlsoAfterReturning() {
        // Over 5 s, fish that finish must leave their row as new ones join, so the count stays at
        // FISH_COUNT. Leaving and reopening the profile rebuilds the rows, and the same rule must
        // hold again.
        idle(5000);
        for (int row : new int[]{R.id.profile_fish_1, R.id.profile_fish_2, R.id.profile_fish_3})
            assertEquals(WConstants.FISH_COUNT, ((ViewGroup) activity.findViewById(row)).getChildCount());
        click(R.id.profile_next);
        click(R.id.profile_top);
        idle(5000);
        assertEquals(WConstants.FISH_COUNT, ((ViewGroup) activity.findViewById(R.id.profile_fish_1)).getChildCount());
    }

    @Test
    public void clearedNameShowsUnknownCat() {
        EditText name = (EditText) activity.findViewById(R.id.profile_name);
        name.setText("Tom");
        // Clearing the field after typing checks that skip stores the current empty text, not the
        // earlier name.
        name.setText("");
        click(R.id.profile_skip);
        assertEquals("", MainActivity.sFun.getVar("profilename"));
        assertEquals(activity.getString(R.string.unknowncat), text(R.id.profile_top_name));
    }
}
