/*
 * Adapter for the command grid, which shows a wider buy-all row at position
 * WConstants.COMMANDS_COUNT and a command tile at every other position. Tapping a tile plays its
 * sound, adds one coin and updates the play achievement, with further taps blocked until a delayed
 * callback runs. A tile for a command not yet owned is shown in gray with a lock. The lock shows a
 * price when the command appears in the purchase list, and tapping it either opens a buy popup or
 * shows a UnityAd. Most of the state comes from static fields on MainActivity and Main.
 */
package com.telratro.adapters;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.support.percent.PercentRelativeLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.funxl.cattranslator.R;
import com.telratro.activity.MainActivity;
import com.telratro.constants.WConstants;
import com.telratro.constants.WEnums;
import com.telratro.staff.Achieves;
import com.telratro.staff.Main;
import com.telratro.staff.PopupWindow;
import com.telratro.utils.AutoResizeTextView;
import com.telratro.utils.HImageView;

import java.util.ArrayList;

/**
 * Custom command adapter
 */

public class CommandAdapter extends BaseAdapter {

    private static String LOG_TAG="";
    private Context ctx;
    private LayoutInflater lInflater;
    /**
     * The command list is kept by reference. Its index is also used to pick MainActivity.commands
     * and the purchase check by position.
     */
    private ArrayList<Commands> objects;

    public CommandAdapter(Context context, ArrayList<Commands> commands) {
        LOG_TAG= WConstants.LOG_TAG +getClass().getSimpleName();
        ctx = context;
        objects = commands;
        lInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    // кол-во элементов
    @Override
    public int getCount() {
        return objects.size();
    }

    // элемент по позиции
    @Override
    public Object getItem(int position) {
        return objects.get(position);
    }

    // id по позиции
    @Override
    public long getItemId(int position) {
        return position;
    }

    // пункт списка
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // используем созданные, но не используемые view
        boolean isRegular=true;
        // Only the one position equal to COMMANDS_COUNT is the buy-all row. If that constant were
        // 12, position 12 would get it and positions 0 to 11 would be regular tiles.
        if (position== WConstants.COMMANDS_COUNT) isRegular=false;
        View commandView=convertView;
        // A recycled convertView of the other layout (a regular row at the buy-all position or the
        // reverse) is not reused.
        if (commandView==null || commandView.findViewById(isRegular ? R.id.command_layout : R.id.command_layout_buyall)==null) {
            if (isRegular) commandView= lInflater.inflate(R.layout.command, parent, false);
            else commandView= lInflater.inflate(R.layout.command_buyall, parent, false);
        }

        if (isRegular) {
            setViews(commandView, position, R.id.command_back_frame, R.id.command_button, R.id.command_back,
                    R.id.command_img, R.id.command_lock, R.id.command_price);

            View item_layout= commandView.findViewById(R.id.command_layout);
            ViewGroup.LayoutParams lp= item_layout.getLayoutParams();
            // A tile is 45% of the display width tall, for example 486 px at 1080. The buy-all row
            // below uses 15%, which is 162 px at the same width.
            lp.height=(int) (MainActivity.displayW*0.45f);
        }
        else {
            setViews(commandView, position, R.id.command_buyall_img, R.id.command_buyall_text);

            View item_layout= commandView.findViewById(R.id.command_layout_buyall);
            ViewGroup.LayoutParams lp= item_layout.getLayoutParams();
            lp.height=(int) (MainActivity.displayW*0.15f);
        }

        return commandView;
    }

    /**
     * Binds the buy-all row. A tap starts the full purchase and cancels any pending WazzWaitRun.
     */
    private void setViews(View commandLayout, int position, int buyAllImg, int buyIdText) {
        ImageView buy= (ImageView) commandLayout.findViewById(buyAllImg);
        AutoResizeTextView id_text=(AutoResizeTextView) commandLayout.findViewById(buyIdText);
        id_text.setTypeface(MainActivity.fontBold);

        buy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MainActivity.buyer.buyAll();
                MainActivity.WazzWaitHdl.removeCallbacks(MainActivity.WazzWaitRun);
            }
        });
    }

    private void setViews(View commandLayout, final int position, int backFrame, int buttonClick, int backImg, int commandImg, int lockImg, int priceText) {

        // A saturation of 0 gives the gray filter used for locked commands.
        final ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        final ColorMatrixColorFilter grayStyle = new ColorMatrixColorFilter(matrix);

        final Commands cm= objects.get(position);
        final ImageView cat=(ImageView) commandLayout.findViewById(commandImg);
        final PercentRelativeLayout cat_button= (PercentRelativeLayout) commandLayout.findViewById(buttonClick);
        final ImageView cat_back= (ImageView) commandLayout.findViewById(backImg);
        cat.setImageResource(cm.img);
        cat_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // playSound acts as a lock: it is set here, clickCommandRun is posted to run 2000
                // ms later, and taps are ignored while the flag stays true.
                if (!MainActivity.playSound){
                    MainActivity.playSound=true;
                    MainActivity.clickCommandHdl.postDelayed(MainActivity.clickCommandRun,2000);
                    MainActivity.setMoney(1);

                    MainActivity.WazzWaitHdl.removeCallbacks(MainActivity.WazzWaitRun);

                    MainActivity.fragment2.playRaw(MainActivity.commands[position]);
                    // A non-negative return value is an index into MainActivity.achieveShare, and
                    // that entry is shown with the play achievement image.
                    int sa= Achieves.setAchieve(WEnums.AchieveTypes.PlayMessage);
                    if (sa>=0) Achieves.showAchieve(R.drawable.ach_02,MainActivity.achieveShare[sa]);
                }

            }
        });

        HImageView cat_lock=(HImageView) commandLayout.findViewById(lockImg);
        AutoResizeTextView cat_price= (AutoResizeTextView) commandLayout.findViewById(priceText);
        ImageView cat_back_frame= (ImageView) commandLayout.findViewById(backFrame);
        // Locked branch, taken when the buyer reports that this position is not owned.
        if (!MainActivity.buyer.checkCommand(position)){
            if (cat_price!=null) cat_price.setTypeface(MainActivity.fontBold);
            cat_lock.setVisibility(View.VISIBLE);

            cat.setColorFilter(grayStyle);
            cat_back.setColorFilter(grayStyle);
            cat_back_frame.setImageResource(cm.backFrameId);

            boolean pn= false;
            int jj=0;
            // purhchasesNum holds positions as strings, and each one must parse as an int. jj is
            // the matching index into the parallel purhchasesPrices. Example: with ["3","5"] at
            // position 5, pn is true and jj is 1.
            for (int j=0;j<Main.purhchasesNum.length;j++) if (position==Integer.parseInt(Main.purhchasesNum[j])) { pn=true; jj=j;break; }
            if (pn){
                cat_lock.setImageResource(cm.lockBuyId);
                if (cat_price!=null) cat_price.setVisibility(View.VISIBLE);
                if (cat_price!=null) {
                    // The price text is blank until the prices array has been filled and holds a
                    // value at jj.
                    if (Main.purhchasesPrices!=null&&Main.purhchasesPrices.length>0&&Main.purhchasesPrices[jj]!=null) {
                        cat_price.setText(Main.purhchasesPrices[jj]);
                    }
                    else cat_price.setText("");
                }
            }
            else {
                // A locked command that is not in the purchase list gets the plain lock image and
                // no price.
                cat_lock.setImageResource(cm.lockId);
                if (cat_price!=null) cat_price.setVisibility(View.INVISIBLE);
            }

            // jj is copied to a final local so the click listener can read it.
            final int finalJj = jj;
            cat_lock.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainActivity.WazzWaitHdl.removeCallbacks(MainActivity.WazzWaitRun);
                    MainActivity.buyer.buyCommands(position);

                    // buyCommands sets buyedCommand. A non-negative value opens the buy popup with
                    // the price when it is known, and otherwise a UnityAd is shown and its type
                    // and this position are recorded.
                    if (MainActivity.buyer.buyedCommand>=0) {
                        String price = ctx.getResources().getString(R.string.buy_text);
                        if (Main.purhchasesPrices != null&&Main.purhchasesPrices.length>0&&Main.purhchasesPrices[finalJj]!=null)
                            price = String.format(ctx.getResources().getString(R.string.buyfor_text), Main.purhchasesPrices[finalJj]);
                        PopupWindow.showPopup(WEnums.PopupType.Buy, cm.img, price, "", ctx.getResources().getString(R.string.buy_text));
                    }
                    else {
                        MainActivity.unityAd.show();
                        MainActivity.unityType= WEnums.UnityType.CatCommand;
                        MainActivity.unityOpenId= position;
                }
                }
            });

        }
        else {
            // A saturation of 1 restores full color, which clears any gray filter left on a
            // recycled tile.
            ColorMatrix matrix2 = new ColorMatrix();
            matrix2.setSaturation(1);
            final ColorMatrixColorFilter colorStyle = new ColorMatrixColorFilter(matrix2);

            cat.setColorFilter(colorStyle);
            cat_back.setColorFilter(colorStyle);
            cat_back_frame.setImageResource(cm.backFrameNorm);

            cat_lock.setVisibility(View.INVISIBLE);
            // For an owned command, the lock and price are only hidden, and the lock's old
            // listener stays attached.
            cat_price.setVisibility(View.INVISIBLE);
        }
    }
}
