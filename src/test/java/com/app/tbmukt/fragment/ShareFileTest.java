package com.app.tbmukt.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.app.tbmukt.Host;
import com.app.tbmukt.R;
import com.app.tbmukt.activities.startup.MainActivity;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A file shared from a drawer page goes out from the app's TBMukt folder through the FileProvider. */
@RunWith(RobolectricTestRunner.class)
public class ShareFileTest {

    @Test
    public void sharedFileComesFromTheAppFolder() throws Exception {
        Host.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(R.id.nav_settings, 0);
        // The page is committed asynchronously, so the test waits until SettingsFragment fills
        // content_main.
        assertTrue(Host.waitFor(() -> activity.getSupportFragmentManager()
                .findFragmentById(R.id.content_main) instanceof SettingsFragment));
        BaseFragment page = (BaseFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_main);

        ResolveInfo receiver = new ResolveInfo();
        receiver.activityInfo = new ActivityInfo();
        receiver.activityInfo.packageName = "com.example.gallery";
        receiver.activityInfo.name = "ShareActivity";
        shadowOf(activity.getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/*"), receiver);
        page.shareFile(true, "card.jpg", "Health card", "Card of the patient");

        // The started intent is the chooser; the actual send intent sits inside it under
        // EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.example.gallery", share.getPackage());
        // The file name is appended to the external_files/TBMukt path under the
        // com.app.tbmukt.provider authority.
        assertEquals(Uri.parse("content://com.app.tbmukt.provider/external_files/TBMukt/card.jpg"),
                share.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
