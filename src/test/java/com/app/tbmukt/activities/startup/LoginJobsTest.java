package com.app.tbmukt.activities.startup;

import static org.junit.Assert.assertEquals;

import com.app.tbmukt.Host;
import com.app.tbmukt.R;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The login screen's jobs: start, the three logins, skip and the older login screens. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    @Test
    public void appStartShowsTheThreeLoginTabs() {
        MainLoginActivity activity = Robolectric.buildActivity(MainLoginActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals(activity.getString(R.string.service_provider), tabs.getTabAt(0).getText());
        assertEquals(activity.getString(R.string.individual), tabs.getTabAt(1).getText());
        assertEquals(activity.getString(R.string.chemist_reporting), tabs.getTabAt(2).getText());
    }
}
