/*
 * Hosts the four main pages in a ViewPager and keeps it in step with the RadioGroup under it.
 * Checking a button moves the pager, and swiping the pager checks the matching button. Tab titles
 * come from the tab_titles string array, and the starting tab comes from the intent.
 */
package com.obdanex.education.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.obdanex.education.R;
import com.obdanex.education.adapter.FragmentTabPagerAdapter;
import com.obdanex.education.base.CommonActivity;
import com.obdanex.education.fragment.Course_Fragment;
import com.obdanex.education.fragment.HomeFragment;
import com.obdanex.education.fragment.KeJianFragment;
import com.obdanex.education.fragment.MyFragment;

import java.util.ArrayList;

/**
 * 主页: the four tabs (首页, 课程, 课件, 我的) in a ViewPager, switched by the radio buttons below
 * it. Extra type "2" opens the course tab.
 */
public class NavigationActivity extends CommonActivity {

    private ViewPager vp;
    private RadioGroup rg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation);
        vp = (ViewPager) findViewById(R.id.vp);
        rg = (RadioGroup) findViewById(R.id.rg);

        // The order of this list fixes each fragment's page index, so it must match the order of
        // the buttons in the group.
        ArrayList<Fragment> fragments = new ArrayList<>();
        fragments.add(new HomeFragment());
        fragments.add(new Course_Fragment());
        fragments.add(new KeJianFragment());
        fragments.add(new MyFragment());
        vp.setAdapter(new FragmentTabPagerAdapter(getSupportFragmentManager(), fragments,
                getResources().getStringArray(R.array.tab_titles)));

        // A button's position in the group is its page index, as on the downloads screen.
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Passing false for smoothScroll jumps straight to the page, so going from the
                // first tab to the fourth does not scroll past the middle pages.
                vp.setCurrentItem(group.indexOfChild(group.findViewById(checkedId)), false);
            }
        });
        vp.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            // Checking the button also fires the group listener above, which asks the pager for
            // the page it is already on.
            @Override
            public void onPageSelected(int position) {
                ((RadioButton) rg.getChildAt(position)).setChecked(true);
            }
        });
        ((RadioButton) rg.getChildAt("2".equals(getIntent().getStringExtra("type")) ? 1 : 0)).setChecked(true);
    }
}
