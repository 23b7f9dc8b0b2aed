/*
 * Drives the feeding screen in MainActivity and checks how the hunger meter, coin balance, cat
 * picture, sounds and bubbles respond to buying food. The helpers write coins and a cattime
 * deadline into the shared MainActivity.sFun variables and then open the screen, because the meter
 * is read from cattime when the screen is shown. Other helpers read the green progress bar, tap a
 * food row's button and name the drawable the cat image came from. Each test builds on the
 * activity, click, idle, shown and text helpers that AppTestBase provides.
 */
package com.telratro;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.funxl.cattranslator.R;
import com.telratro.activity.MainActivity;
import com.telratro.constants.WConstants;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Feed the cat: the hunger meter kept in cattime, food bought with coins, the cat's bubbles. */
public class FeedCatTest extends AppTestBase {

    /**
     * Stores a deadline of now plus periodsLeft whole PROGRESS_TIME periods, and the tests expect
     * the meter to read the periods left, rounded up. For example, 2.5 gives 3, 97.5 gives 98 and
     * 50 gives 50, while a negative value puts the deadline in the past and gives 0.
     */
    private void openFeed(String gold, double periodsLeft) {
        MainActivity.sFun.setVar("gold", gold);
        MainActivity.sFun.setVar("cattime", String.valueOf(System.currentTimeMillis() + (long) (periodsLeft * WConstants.PROGRESS_TIME)));
        click(R.id.choose_cat);
    }

    /**
     * Reads the green bar even when it is hidden: in the first test the meter is 10 while only the
     * red bar shows.
     */
    private int meter() {
        return ((ProgressBar) activity.findViewById(R.id.tamagochi_progress_green)).getProgress();
    }

    /**
     * The food index is the row's position in trmagochi_food, so 0 is fish, 2 is meat and 9 is
     * cake. The idle lets posted UI updates run before the caller asserts.
     */
    private void buy(int food) {
        ((ViewGroup) activity.findViewById(R.id.trmagochi_food)).getChildAt(food).findViewById(R.id.tamagochi_button).performClick();
        idle(100);
    }

    /**
     * Returns the resource entry name of the cat's drawable. Its cat_N_ prefix follows the meter
     * in these tests: cat_0_ at 10, cat_2_ at 60 and cat_3_ at 100.
     */
    private String cat() {
        ImageView cat = (ImageView) activity.findViewById(R.id.tamagochi_cat);
        return activity.getResources().getResourceEntryName(shadowOf(cat.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void buyingFoodRaisesMeterAndSpendsCoins() {
        final List<DataSource> played = new ArrayList<>();
        // Records every data source the media player is given and reports each one as a 500 ms
        // clip that prepares at once, so the eating sound can be checked afterwards.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                played.add(dataSource);
                return new ShadowMediaPlayer.MediaInfo(500, 0);
            }
        });
        // No cattime is set here, so the meter starts at 10, which shows the red bar and the
        // low-progress bubble.
        MainActivity.sFun.setVar("gold", "100");
        click(R.id.choose_cat);
        assertEquals(10, meter());
        assertTrue(shown(R.id.tamagochi_progress_red));
        assertFalse(shown(R.id.tamagochi_progress_green));
        assertTrue(shown(R.id.tamagochi_bubble));
        assertEquals(activity.getString(R.string.lowprogress), text(R.id.tamagochi_bubble_text));
        ViewGroup foods = (ViewGroup) activity.findViewById(R.id.trmagochi_food);
        assertEquals(10, foods.getChildCount());
        // The cake costs 100, exactly the balance, so buying it must leave 0 coins and raise the
        // meter from 10 to 60.
        assertEquals("100", ((TextView) foods.getChildAt(9).findViewById(R.id.tamagochi_price)).getText().toString());
        assertTrue(cat().startsWith("cat_0_"));
        buy(9); // cake: 100 coins, +50
        assertEquals(60, meter());
        assertTrue(shown(R.id.tamagochi_progress_green));
        assertEquals("0", text(R.id.money_all_count));
        assertTrue(cat().startsWith("cat_2_"));
        // The eating sound is matched by the android.resource URI built from the package name and
        // the raw resource id.
        assertTrue(played.contains(DataSource.toDataSource("android.resource://" + activity.getPackageName() + "/" + R.raw.eating)));
    }

    @Test
    public void meterIsRestoredFromCattimeAndDropsEachPeriod() {
        openFeed("0", -0.1); // deadline passed
        assertEquals(0, meter());
        assertTrue(shown(R.id.tamagochi_progress_red));
        // Switching to commands and back reopens the feeding screen, so the meter is read again
        // from the new cattime.
        click(R.id.choose_commands);
        openFeed("0", 2.5);
        assertEquals(3, meter());
        // At 2.5 periods, half a period remains before the next drop. Idling half a period plus
        // one second crosses it, so the meter goes from 3 to 2.
        idle(WConstants.PROGRESS_TIME / 2 + 1000); // the rest of the current period
        assertEquals(2, meter());
    }

    @Test
    public void countdownGoesOnWhenTheScreenShowsAgain() {
        openFeed("0", 2.5);
        MainActivity.unityAd.unityShow = true; // a video covers the app, which stays open
        // The stop and restart must not reset or freeze the countdown: the meter still drops from
        // 3 to 2, as it does when the screen stays open.
        controller.pause().stop();
        controller.start().resume();
        idle(WConstants.PROGRESS_TIME / 2 + 1000);
        assertEquals(2, meter());
    }

    @Test
    public void meterStopsAtHundredAndFullCatTakesNoCoins() {
        // At 97.5 periods the meter is 98, and a fish adds 5, which is capped at 100. A second
        // fish is refused without a charge, so the gold stays at 95 and the max-progress bubble
        // shows.
        openFeed("100", 97.5);
        buy(0); // fish: 5 coins, +5
        assertEquals(100, meter());
        assertTrue(cat().startsWith("cat_3_"));
        buy(0);
        assertEquals(100, meter());
        assertEquals("95", MainActivity.sFun.getVar("gold"));
        assertTrue(shown(R.id.tamagochi_bubble));
        assertEquals(activity.getString(R.string.maxprogress), text(R.id.tamagochi_bubble_text));
    }

    @Test
    public void withoutCoinsNothingIsBoughtAndToastSaysSo() {
        // Three coins are below the fish's price of 5, so the purchase is refused with the nomoney
        // toast and the gold is unchanged.
        openFeed("3", 50);
        buy(0);
        assertEquals(activity.getString(R.string.nomoney), ShadowToast.getTextOfLatestToast());
        assertEquals("3", MainActivity.sFun.getVar("gold"));
        // An empty gold string also counts as no coins: a second toast appears and the meter stays
        // at 50.
        MainActivity.sFun.setVar("gold", "");
        buy(0);
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(50, meter());
    }

    @Test
    public void wishedFoodMakesTheCatSmile() {
        // A smileeat of 2 with a current smileeattime makes the bubble ask for food 2, meat.
        // Buying it raises the meter from 50 to 60, shows the smiling cat_2_5 and clears smileeat.
        MainActivity.sFun.setVar("smileeat", "2");
        MainActivity.sFun.setVar("smileeattime", String.valueOf(System.currentTimeMillis()));
        openFeed("100", 49.5);
        assertTrue(shown(R.id.tamagochi_bubble_food));
        assertEquals(R.drawable.food_meat, shadowOf(((ImageView) activity.findViewById(R.id.tamagochi_bubble_food)).getDrawable()).getCreatedFromResId());
        buy(2); // meat: +10
        assertEquals("cat_2_5", cat());
        assertEquals("", MainActivity.sFun.getVar("smileeat"));
    }
}
