/*
 * Shows downloads as two swipeable pages, DCompletedFragment at index 0 and NotDCompletedFragment
 * at index 1, with a RadioGroup of two tabs kept in step with the pager both ways. onCreate sets
 * the layout, assignViews looks up the views, and initData then wires the adapter and listeners,
 * so the lookups must come first. The back button finishes the activity.
 */
package com.obdanex.education.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.obdanex.education.R;
import com.obdanex.education.base.CommonActivity;
import com.obdanex.education.fragment.DCompletedFragment;
import com.obdanex.education.fragment.NotDCompletedFragment;

import java.util.ArrayList;
import java.util.List;

public class DownLoadActivity extends CommonActivity {

    private ViewPager vp;
    private RadioGroup rg;
    private ImageView btn_back;
    private RadioButton download_finsh;
    private RadioButton downloading;


    private void assignViews() {
        openImmersionBar(R.color.white);
        rg = (RadioGroup) findViewById(R.id.rg);
        vp = (ViewPager) findViewById(R.id.vp);
        btn_back = (ImageView) findViewById(R.id.btn_back);
        download_finsh = (RadioButton) findViewById(R.id.download_finsh);
        downloading = (RadioButton) findViewById(R.id.downloading);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_download);
        // initData dereferences vp, rg and btn_back, so it must run after assignViews or it throws
        // NullPointerException.
        assignViews();
        initData();
    }

    private void initData() {
        final List<Fragment> fragments = new ArrayList<Fragment>();
        // List order fixes the page indices that the tab and page-selection listeners map to.
        fragments.add(new DCompletedFragment());
        fragments.add(new NotDCompletedFragment());

        vp.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        });
        // Starts on page 1, NotDCompletedFragment.
        vp.setCurrentItem(1);

        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Uses the checked button's position among the group's children as the page index,
                // so the layout's tab order must match the fragment list; checking the second
                // child opens page 1.
                vp.setCurrentItem(group.indexOfChild(group.findViewById(checkedId)));
            }
        });

        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });

        vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Reverse mapping: a swipe checks the tab for the new page, with download_finsh
                // tied to 0 and downloading to 1.
                if (position == 0) {
                    download_finsh.setChecked(true);
                    downloading.setChecked(false);

                } else if (position == 1) {
                    download_finsh.setChecked(false);
                    downloading.setChecked(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
