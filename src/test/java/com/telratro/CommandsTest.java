/*
 * Robolectric tests of the commands grid and what its cells lead to: playing a command with its
 * two-second tap guard, a lock's store or video offer, buying all, the daily gift and its
 * countdown, the coin label, and achievement indexes. inGrid waits for the grid library's rows,
 * scrolls one into view and gathers views by id through collect. cell picks one command's view
 * from those. watchStore swaps in a billing client that records each product id it is asked for in
 * asked.
 */
package com.telratro;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.funxl.cattranslator.R;
import com.telratro.activity.MainActivity;
import com.telratro.constants.WConstants;
import com.telratro.constants.WEnums;
import com.telratro.fragments.CommandsFragment;
import com.telratro.services.GiftService;
import com.telratro.staff.Achieves;
import com.telratro.staff.Main;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CommandsTest extends AppTestBase {
    /**
     * Product ids passed to purchase, in order. JUnit builds a new instance for each test method,
     * so every test starts with an empty list.
     */
    private final List<String> asked = new ArrayList<String>();

    /** The views with this id in the grid's rows shown once the row is scrolled into view. */
    private List<View> inGrid(int row, int id) throws InterruptedException {
        ListView grid = (ListView) activity.findViewById(R.id.cats_commands_left);
        // The grid library makes its rows in a background task: wait until they are laid out.
        for (int i = 0; i < 500 && grid.getChildCount() == 0; i++) {
            // Runs at most 500 rounds of 10 ms, about five seconds. Sleeping lets the background
            // task run, and idling lets the main looper handle what it posts.
            Thread.sleep(10);
            idle(10);
        }
        // Scrolls the row into view. The 100 ms idle lets the list lay it out before the search.
        grid.setSelection(row);
        idle(100);
        List<View> found = new ArrayList<View>();
        collect(grid, id, found);
        return found;
    }

    /** The view with this id in the cell of the command at this position (two cells a row). */
    private View cell(int position, int id) throws InterruptedException {
        // Found views start at the first visible row, two per row, so the index is the position
        // minus twice that row. For example, position 45 is on row 22, and when row 22 is first,
        // 45 − 44 gives index 1.
        List<View> found = inGrid(position / 2, id);
        int first = ((ListView) activity.findViewById(R.id.cats_commands_left)).getFirstVisiblePosition();
        return found.get(position - 2 * first);
    }

    private static void collect(View v, int id, List<View> found) {
        // Searches depth-first in child order. A matching view's own children are not searched.
        if (v.getId() == id) found.add(v);
        else if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), id, found);
    }

    @Test
    public void gridCellOfTheOtherLayoutIsNotReused() {
        ListView grid = (ListView) activity.findViewById(R.id.cats_commands_left);
        ListAdapter commands = ((WrapperListAdapter) grid.getAdapter()).getWrappedAdapter();
        // A cell made for position 0 is passed as convertView for position COMMANDS_COUNT, the
        // buy-all cell, and that cell is passed back for position 1. Each result must still carry
        // its own layout's views.
        View regular = commands.getView(0, null, grid);
        View buyAll = commands.getView(WConstants.COMMANDS_COUNT, regular, grid);
        assertNotNull(buyAll.findViewById(R.id.command_buyall_img));
        assertNotNull(commands.getView(1, buyAll, grid).findViewById(R.id.command_button));
    }

    /** Notes the products the app asks the (storeless) billing client for. */
    private void watchStore() {
        // Only purchase is overridden: it notes the id and then runs the client's own method.
        activity.buyer.billing = new BillingProcessor(activity, activity.getString(R.string.license_key), activity.buyer) {
            @Override
            public boolean purchase(Activity a, String productId) {
                asked.add(productId);
                return super.purchase(a, productId);
            }
        };
    }

    private void tap(int position) throws InterruptedException {
        cell(position, R.id.command_button).performClick();
        idle(100);
    }

    @Test
    public void tapPlaysCommandAndIgnoresTapsForTwoSeconds() throws Exception {
        // Tapping command 0 plays cmd_hello, adds one coin and counts one PlayMessage, and the
        // achievement popup for that count opens.
        tap(0);
        Field player = CommandsFragment.class.getDeclaredField("mediaPlayer");
        player.setAccessible(true);
        MediaPlayer sound = (MediaPlayer) player.get(MainActivity.fragment2);
        assertEquals(R.raw.cmd_hello, shadowOf(sound).getSourceResId());
        assertTrue(sound.isPlaying());
        assertEquals("1", text(R.id.money_all_count));
        assertEquals(1, Achieves.getAchieve(WEnums.AchieveTypes.PlayMessage));
        assertEquals(activity.getString(R.string.ach), text(R.id.popup_head));
        assertEquals(activity.getResources().getStringArray(R.array.achieve_share)[5], text(R.id.popup_text));
        // The first later tap comes about 1.2 s after tap(0) and is ignored, so coins stay at 1.
        // The second comes about 2.2 s after and counts, giving 2 coins and a PlayMessage count of
        // 2.
        View next = cell(1, R.id.command_button);
        idle(1000);
        next.performClick();
        assertEquals("1", text(R.id.money_all_count));
        idle(1000);
        next.performClick();
        assertEquals("2", text(R.id.money_all_count));
        assertEquals(2, Achieves.getAchieve(WEnums.AchieveTypes.PlayMessage));
    }

    @Test
    public void lockOfPurchasableCommandAsksStore() throws Exception {
        watchStore();
        // Command 44's lock opens a buy popup with popup_button2 shown as well. popup_button asks
        // the store for command_44, and since no purchase is delivered, the command stays locked.
        cell(44, R.id.command_lock).performClick();
        idle(1000);
        assertEquals(activity.getString(R.string.buy_text), text(R.id.popup_head));
        assertTrue(shown(R.id.popup_button2));
        click(R.id.popup_button);
        assertEquals(Arrays.asList("command_44"), asked);
        assertFalse(activity.buyer.checkCommand(44));
        // Once purhchasesPrices[1] holds a price, the heading of command 45's lock popup shows it.
        Main.purhchasesPrices[1] = "2 $";
        cell(45, R.id.command_lock).performClick();
        idle(1000);
        assertEquals("Buy for 2 $", text(R.id.popup_head));
    }

    @Test
    public void watchedVideoUnlocksCommand() throws Exception {
        // Command 7's lock offers a video in a dialog. Pressing its positive button counts here as
        // a watched video, which unlocks the command and hides its lock.
        cell(7, R.id.command_lock).performClick();
        idle(1000);
        android.app.AlertDialog offer = (android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.video), shadowOf(offer).getMessage().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(1000);
        assertTrue(activity.buyer.checkCommand(7));
        assertEquals(View.INVISIBLE, cell(7, R.id.command_lock).getVisibility());
    }

    @Test
    public void buyAllAsksStoreAndDeliveredPurchaseUnlocksAll() throws Exception {
        watchStore();
        // The buy-all cell sits in grid row 24. Tapping it, and tapping popup_button2 on a paid
        // lock, each ask the store for buyall.
        inGrid(24, R.id.command_buyall_img).get(0).performClick();
        cell(44, R.id.command_lock).performClick();
        idle(1000);
        click(R.id.popup_button2);
        assertEquals(Arrays.asList("buyall", "buyall"), asked);
        assertFalse(activity.buyer.checkCommand(44));
        // Delivering the purchase by hand, as the store would, unlocks every command, hides the
        // locks and removes the buy-all cell.
        activity.buyer.onProductPurchased("buyall", null);
        idle(100);
        assertTrue(activity.buyer.checkAllCommands());
        assertEquals(View.INVISIBLE, cell(48, R.id.command_lock).getVisibility());
        assertTrue(inGrid(24, R.id.command_buyall_img).isEmpty());
    }

    @Test
    public void takenGiftUnlocksAndCountdownFollows() throws Exception {
        // Takes the gift the start-up popup offers. This unlocks command 6 and starts GiftService.
        click(R.id.popup_button);
        assertTrue(activity.buyer.checkCommand(6));
        assertEquals(View.INVISIBLE, cell(6, R.id.command_lock).getVisibility());
        boolean started = false;
        for (Intent intent : shadowOf(activity).getAllStartedServices())
            started |= new ComponentName(activity, GiftService.class).equals(intent.getComponent());
        assertTrue(started);
        assertTrue(shown(R.id.popup));
        // Until the next gift is due, the popup's ok button is half transparent with the lock
        // picture, and both texts count down from under 24 hours. Pressing the button again gives
        // nothing, so command 10 stays locked.
        assertEquals(0.5f, activity.findViewById(R.id.popup_ok).getAlpha(), 0);
        assertEquals(R.drawable.but_popup_lock,
                shadowOf(((ImageView) activity.findViewById(R.id.popup_but_img)).getDrawable()).getCreatedFromResId());
        assertTrue(text(R.id.popup_text).matches("Next gift in 2[0-3]:\\d\\d:\\d\\d"));
        assertTrue(text(R.id.cats_commands_text).matches("New command in 2[0-3]:\\d\\d:\\d\\d"));
        click(R.id.popup_button);
        assertTrue(shown(R.id.popup));
        assertFalse(activity.buyer.checkCommand(10));
    }

    @Test
    public void newGiftIsOfferedOnceADayHasPassed() {
        click(R.id.popup_button);
        click(R.id.popup_close);
        assertFalse(shown(R.id.popup));
        // Backdating the stored gift time by one day and one second makes the gift due. Within two
        // seconds the popup is back at full alpha with the newgift text, and taking the gift
        // unlocks command 10.
        MainActivity.sFun.setVar("gifts", String.valueOf(System.currentTimeMillis() - 24 * 3600 * 1000L - 1000));
        idle(2000);
        assertEquals(1f, activity.findViewById(R.id.popup_ok).getAlpha(), 0);
        assertEquals(activity.getString(R.string.newgift), text(R.id.popup_text));
        click(R.id.popup_button);
        assertTrue(activity.buyer.checkCommand(10));
    }

    @Test
    public void coinGainShowsAbbreviatedLabelAndPopUp() throws Exception {
        // 999 plus the tap's coin is 1000, shown as 1k, while coin_up shows the gain of 1.
        MainActivity.sFun.setVar("gold", "999");
        tap(0);
        assertEquals("1k", text(R.id.money_all_count));
        assertEquals("1", text(R.id.coin_up_count));
        assertTrue(shown(R.id.coin_up));
    }

    @Test
    public void coinsAbbreviateByTruncating() {
        // setMoney(0) adds nothing and redraws the label from the stored gold. The cases show the
        // value is cut, not rounded: 2500 is 2k and 1250000 is 1m.
        String[][] cases = {{"999", "999"}, {"1000", "1k"}, {"2500", "2k"}, {"1250000", "1m"}};
        for (String[] c : cases) {
            MainActivity.sFun.setVar("gold", c[0]);
            MainActivity.setMoney(0);
            assertEquals(c[1], text(R.id.money_all_count));
        }
    }

    @Test
    public void achievementIndexFollowsKindAndTier() {
        // With a stored count of 9, the next PlayMessage reaches a tier and returns index 6, and
        // the one after returns -1. A single CameraShot returns 15.
        MainActivity.sFun.setVar("achieve_PlayMessage", "9");
        assertEquals(6, Achieves.setAchieve(WEnums.AchieveTypes.PlayMessage));
        assertEquals(-1, Achieves.setAchieve(WEnums.AchieveTypes.PlayMessage));
        MainActivity.sFun.setVar("achieve_CameraShot", "1");
        assertEquals(15, Achieves.setAchieve(WEnums.AchieveTypes.CameraShot));
    }
}
