/*
 * Lists achievement tiers built from MainActivity's static arrays in a ListView. onViewCreated
 * creates the list and calls initViews, which walks five tiers over every achievement type, skips
 * tiers whose limit string is empty, and fills each entry with drawables found by name, the
 * current count from Achieves and the parsed limit before binding the list through AchieveAdapter.
 */
package com.telratro.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.funxl.cattranslator.R;
import com.telratro.activity.MainActivity;
import com.telratro.adapters.AchieveAdapter;
import com.telratro.constants.WConstants;
import com.telratro.staff.Achieves;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 */
public class AchieveFragment extends Fragment {
    private static String LOG_TAG;

    private ArrayList<AchieveAdapter.Achieve> ach;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_achieve, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        LOG_TAG = WConstants.LOG_TAG + getClass().getSimpleName();
        // Created before initViews, which clears and fills it.
        ach = new ArrayList<AchieveAdapter.Achieve>();

        initViews(view);
        super.onViewCreated(view, savedInstanceState);
    }

    public void initViews(View view) {
        int j, i;
        ach.clear();
        // Tier is the outer loop, so every type's first tier is listed before any second tier.
        for (i = 0; i < 5; i++) {
            for (j = 0; j < WConstants.ACHIEVE_COUNT; j++) {
                final AchieveAdapter.Achieve achieve;
                // Entries are stored five per type: type j=2, tier i=3 reads index 13, so the
                // arrays need ACHIEVE_COUNT*5 = 30 entries.
                final String limit = MainActivity.achieveLimits[j * 5 + i];
                // An empty limit means that type has no such tier.
                if (!limit.equals("")) {
                    achieve = new AchieveAdapter.Achieve();
                    // Names use j+1 with a leading zero: j=0 gives achiv_01; getIdentifier returns
                    // 0 when no drawable matches.
                    int achImgId = getActivity().getResources().getIdentifier("achiv_0" + (j + 1), "drawable", getActivity().getPackageName());
                    int achImgShareId = getActivity().getResources().getIdentifier("ach_0" + (j + 1), "drawable", getActivity().getPackageName());
                    int starImgId = getActivity().getResources().getIdentifier("star_" + (i + 1), "drawable", getActivity().getPackageName());
                    int achCnt = Achieves.getAchieve(MainActivity.achievTypes.get(j));
                    // A non-numeric limit throws NumberFormatException here.
                    int achLimit = Integer.parseInt(limit);

                    achieve.img = achImgId;
                    achieve.share = achImgShareId;
                    achieve.name = MainActivity.achieveShare[j * 5 + i];
                    // The description format is picked by type alone, with the tier's limit filled
                    // in.
                    achieve.desc = String.format(MainActivity.achieveName[j], achLimit);
                    achieve.star = starImgId;
                    achieve.achCnt = achCnt;
                    achieve.achLimit = achLimit;
                    achieve.type = MainActivity.achievTypes.get(j);
                    ach.add(achieve);

                }
            }
        }

        final ListView lv = (ListView)view.findViewById(R.id.cats_achieve_layout);
        final AchieveAdapter adapterAch = new AchieveAdapter(getActivity(), ach);
        lv.setAdapter(adapterAch);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            }
        });

    }
}
