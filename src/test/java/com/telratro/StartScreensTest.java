/*
 * Attaches MainActivityFragment and ChooseTypeFragment into MainActivity's fragment container with
 * a replace transaction, then checks what each shows and where its buttons lead. The static
 * MainActivity.startGame flag carries over between attaches, so the first test resets it before
 * starting.
 */
package com.telratro;

import android.app.Fragment;

import com.funxl.cattranslator.R;
import com.telratro.activity.MainActivity;
import com.telratro.fragments.ChooseTypeFragment;
import com.telratro.fragments.MainActivityFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowChoreographer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Nothing in the app opens these two screens; a host attaches them into MainActivity. */
public class StartScreensTest extends AppTestBase {

    private void attach(Fragment fragment) {
        // Running the pending transactions makes the commit take effect at once, so the new views
        // can be found in the next line.
        activity.getFragmentManager().beginTransaction().replace(R.id.fragment, fragment).commit();
        activity.getFragmentManager().executePendingTransactions();
    }

    @Test
    public void startScreenWaitsOnceThenStartOpensFeeding() {
        // With startGame false, the first attach shows the progress view, hides the start button
        // and sets the flag. The second attach sees the flag set and shows the button, which opens
        // feeding (tamagochi_cat exists).
        MainActivity.startGame = false;
        attach(new MainActivityFragment());
        assertFalse(shown(R.id.start_btnn));
        assertTrue(shown(R.id.progress));
        assertTrue(MainActivity.startGame);
        attach(new MainActivityFragment());
        assertTrue(shown(R.id.start_btnn));
        click(R.id.start_btnn);
        assertNotNull(activity.findViewById(R.id.tamagochi_cat));
    }

    @Test
    public void chooseTypeButtonsOpenTheirScreens() {
        ShadowChoreographer.setPaused(true); // back opens the profile: see ProfileTest
        attach(new ChooseTypeFragment());
        // Each button replaces the screen, so the fragment is attached again before the next
        // button is tried.
        assertFalse(shown(R.id.morecats_l));
        click(R.id.sounds_btn);
        assertNotNull(activity.findViewById(R.id.cats_achieve_layout));
        attach(new ChooseTypeFragment());
        click(R.id.translate_btn);
        assertNotNull(activity.findViewById(R.id.rec_btn));
        attach(new ChooseTypeFragment());
        click(R.id.back_btn);
        assertNotNull(activity.findViewById(R.id.profile_name));
    }
}
