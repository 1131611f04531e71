package com.app.tbmukt.activities.about;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.app.tbmukt.R;
import com.app.tbmukt.bean.AboutEnum;
import com.app.tbmukt.fragment.AboutFragment;
import com.app.tbmukt.parent.ParentActivity;
import com.google.android.material.tabs.TabLayout;

/**
 * One tab per AboutEnum topic, in the enum's order; each tab is an AboutFragment for that topic.
 */
public class AboutTBActivity extends ParentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_tb);
        setHeader();

        ViewPager viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return AboutFragment.newInstance(AboutEnum.values()[position].toString());
            }

            @Override
            public int getCount() {
                return AboutEnum.values().length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return AboutEnum.values()[position].toString();
            }
        });
        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
    }
}
