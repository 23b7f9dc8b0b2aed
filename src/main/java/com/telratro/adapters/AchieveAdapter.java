/*
 * Adapter that turns a list of Achieve records into achievement rows, each with an image, a star,
 * a name, a description and a progress bar, sized from the display width. A row counts as reached
 * when its count meets its limit. Tapping a reached row shows the achievement through Achieves,
 * and tapping any other row shows a hint toast.
 */
package com.telratro.adapters;

import android.content.Context;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.funxl.cattranslator.R;
import com.telratro.activity.MainActivity;
import com.telratro.constants.WConstants;
import com.telratro.constants.WEnums;
import com.telratro.staff.Achieves;
import com.telratro.utils.AutoResizeTextView;

import java.util.ArrayList;

public class AchieveAdapter extends BaseAdapter {

    private static String LOG_TAG="";
    private Context ctx;
    private LayoutInflater lInflater;
    /**
     * The caller's list is kept by reference, so changes to it appear after notifyDataSetChanged.
     */
    private ArrayList<Achieve> objects;

    public AchieveAdapter(Context context, ArrayList<Achieve> commands) {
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
        // The position serves as the id, so ids are stable only while the list order stays the
        // same.
        return position;
    }

    // пункт списка
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // используем созданные, но не используемые view
        View achieveView=convertView;
        // There is only one row layout, so any recycled view can be reused as is.
        if (achieveView==null) achieveView= lInflater.inflate(R.layout.achieve, parent, false);

        setViews(achieveView,position,R.id.achieve_img,R.id.achieve_star,R.id.achieve_name,R.id.achieve_descr);

        View item_layout= achieveView.findViewById(R.id.achieve_layout);
        ViewGroup.LayoutParams lp= item_layout.getLayoutParams();
        // The row height is 30% of the display width, for example 0.3 × 1080 = 324 px.
        lp.height=(int) (MainActivity.displayW*0.3f);

        return achieveView;
    }

    /**
     * The image, star, name and description ids are passed in, but the progress bar id is fixed.
     */
    private void setViews(View achLayout, int position, int achImg, int achStar, int achName, int achDescr) {
        final Achieve cm= objects.get(position);
        ProgressBar progress_ach= (ProgressBar) achLayout.findViewById(R.id.achieve_progress);
        progress_ach.setBackgroundDrawable(ResourcesCompat.getDrawable(ctx.getResources(),R.drawable.progressbar_back,null));
        ImageView cat_ach=(ImageView) achLayout.findViewById(achImg);
        cat_ach.setImageResource(cm.img);
        AutoResizeTextView cat_ach_name=(AutoResizeTextView) achLayout.findViewById(achName);
        cat_ach_name.setText(cm.name);
        cat_ach_name.setTypeface(MainActivity.fontBold);
        AutoResizeTextView cat_ach_descr=(AutoResizeTextView) achLayout.findViewById(achDescr);
        cat_ach_descr.setText(cm.desc);
        cat_ach_descr.setTypeface(MainActivity.fontBold);

        ImageView cat_star=(ImageView) achLayout.findViewById(achStar);
        cat_star.setImageResource(cm.star);

        int achCnt=cm.achCnt;
        boolean showAch=false;
        // A row counts as reached only when its count is positive and at least the limit, so 0 of
        // 0 is not reached. The decision uses the raw count, before the subtraction below.
        if (achCnt>0&&achCnt>=cm.achLimit) showAch=true;
        final boolean finalShowAch=showAch;


        // The listener is reset on each bind, so a recycled row never keeps the previous item's
        // action.
        achLayout.findViewById(R.id.achieve_inner).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (finalShowAch) Achieves.showAchieve(cm.share,cm.name);
                else {
                    MainActivity.showToast(ctx,ctx.getString(R.string.opennew));
                }
            }
        });

        // For the open-message and open-voice types, the starting counts are subtracted first, so
        // only items opened beyond the initial set fill the bar.
        if (cm.type== WEnums.AchieveTypes.OpenMessage) achCnt-= WConstants.START_COMMANDS_COUNT;
        else if (cm.type== WEnums.AchieveTypes.OpenVioce) achCnt-= WConstants.START_RECORD_COUNT;

        // Example: 7 of 10 gives 70, and 15 of 10 gives 150, which is capped to 100. A limit of 0
        // makes the float division infinite or NaN, which the int cast turns into
        // Integer.MAX_VALUE, later capped to 100, or 0.
        int progress= (int)(((float)achCnt/cm.achLimit)*100);
        if (progress>100) progress=100;

        progress_ach.setProgress(progress);
    }

    /**
     * A plain data holder: img and star are drawable ids, and share is handed to
     * Achieves.showAchieve.
     */
    public static class Achieve {
        public int img;
        public int star;
        public String name;
        public String desc;
        public int achLimit;
        public int achCnt;
        public WEnums.AchieveTypes type;
        public int share;
    }
}
