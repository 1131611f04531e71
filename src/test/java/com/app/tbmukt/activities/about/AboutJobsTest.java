/*
 * Drives the information screens on Robolectric and checks what they show and which screens they
 * start. setUp resets Host before every test. Screens are built with
 * Robolectric.buildActivity(...).setup(). Helpers stand in for the user: answer() clicks a radio
 * button and advances looper time, and pull() sends a swipe gesture and ends the spinner animation
 * by reflection. tap() sends single touch events, and row() measures and lays out a RecyclerView
 * so that its view holders exist. shownPage() finds the current ViewPager page fragment by its
 * pager tag and reads the URL its WebView last loaded. Language-dependent tests write the
 * "language" preference before building the activity.
 */
package com.app.tbmukt.activities.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.app.tbmukt.Host;
import com.app.tbmukt.R;
import com.app.tbmukt.activities.facility.FacilityActivity;
import com.app.tbmukt.activities.startup.MainActivity;
import com.app.tbmukt.frescozoomImage.zoomable.ZoomableDraweeView;
import com.app.tbmukt.realmbean.RealmController;
import com.app.tbmukt.util.SharedPreference;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;

/** The information screens: TB symptom check, contact us, About TB, useful links, banner, join us. */
@RunWith(RobolectricTestRunner.class)
public class AboutJobsTest {

    @Before
    public void setUp() throws Exception {
        Host.reset();
    }

    private static void idle(long ms) {
        // idleFor advances the main looper's clock by ms and runs every task that falls due in
        // that span, so delayed posts and animations shorter than ms complete.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Answers the visible question (0 to 3) and lets its slide to the next page end. */
    private static void answer(Activity activity, int radioId) {
        activity.findViewById(radioId).performClick();
        // Each answer is followed by a second of looper time, so the next question's views are in
        // place before the next click.
        idle(1000);
    }

    @Test
    public void symptomCheckWithOneYesOffersTheFacilityFinder() {
        TBSymptomsActivity activity = Robolectric.buildActivity(TBSymptomsActivity.class).setup().get();
        answer(activity, R.id.rbNoOne);
        // Question two only becomes visible after question one is answered.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llQuestionTwo).getVisibility());
        answer(activity, R.id.rbYesTwo);
        answer(activity, R.id.rbNoThree);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llQuestionFour).getVisibility());
        answer(activity, R.id.rbNoFour);

        // The latest dialog is the one shown after the fourth answer; text_dialog1 must carry the
        // alert_tb_message string.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.alert_tb_message),
                ((TextView) dialog.findViewById(R.id.text_dialog1)).getText().toString());
        dialog.findViewById(R.id.btnYes).performClick();
        // getNextStartedActivity reads the intent the Yes button started from the activity's queue
        // of started intents.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FacilityActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("questionAct", next.getStringExtra("fromAct"));
    }

    @Test
    public void symptomCheckAllNoReturnsToMain() {
        TBSymptomsActivity activity = Robolectric.buildActivity(TBSymptomsActivity.class).setup().get();
        answer(activity, R.id.rbNoOne);
        answer(activity, R.id.rbNoTwo);
        answer(activity, R.id.rbNoThree);
        answer(activity, R.id.rbNoFour);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /**
     * A RecyclerView only creates view holders during layout, so the list is measured and laid out
     * at exactly 480 by 1600 px first. findViewHolderForAdapterPosition gives null for a position
     * that falls outside that area.
     */
    private static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list.findViewHolderForAdapterPosition(position);
    }

    /**
     * Pulls the list down far enough to refresh, as a finger would. The layout calls its listener
     * when the spinner's animation ends, which Android tells the spinner view while drawing;
     * Robolectric runs the animation without drawing, so that call is made here.
     */
    private static void pull(SwipeRefreshLayout view) throws Exception {
        // Every event shares the down time t, and its event time grows with y. The finger goes
        // down at y 10 and moves in 20 steps of 20 px to y 400, then lifts there, a pull of 390
        // px.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 20; y <= 400; y += 20) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 420, MotionEvent.ACTION_UP, 100, 400, 0));
        // After a second of looper time the layout must report refreshing; this fails if the pull
        // fell short of its trigger distance.
        idle(1000);
        assertTrue(view.isRefreshing());
        // View.onAnimationEnd is protected, so it is fetched by reflection and made accessible
        // before it is invoked on the spinner child.
        Method onAnimationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        onAnimationEnd.setAccessible(true);
        for (int i = 0; i < view.getChildCount(); i++) {
            // The spinner child is matched by its simple class name instead of by type; every
            // child with that name gets the call.
            if (view.getChildAt(i).getClass().getSimpleName().equals("CircleImageView")) {
                onAnimationEnd.invoke(view.getChildAt(i));
            }
        }
    }

    @Test
    public void contactUsRefreshesOfficersFromTheServerAndDialsAndMails() throws Exception {
        // With "language" set to "en", the rows show the English names and district labels.
        SharedPreference.saveValue(RuntimeEnvironment.getApplication(), "language", "en");
        ContactUSActivity activity = Robolectric.buildActivity(ContactUSActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        assertEquals(0, list.getAdapter().getItemCount());

        pull(activity.findViewById(R.id.swipeRefresh));
        // waitFor is given a condition on the adapter count and returns a boolean, which the
        // assert turns into a failure if two rows never appear.
        assertTrue(Host.waitFor(() -> list.getAdapter().getItemCount() == 2));
        assertTrue(Host.server.requests().stream().anyMatch(r -> r.path.contains("ContactLists")));
        // The spinner is off once the answer has been handled.
        assertFalse(((SwipeRefreshLayout) activity.findViewById(R.id.swipeRefresh)).isRefreshing());
        View first = row(list, 0).itemView;
        assertEquals("Dr. R. Sharma", ((TextView) first.findViewById(R.id.tvName)).getText().toString());
        assertEquals("District : Bhopal", ((TextView) first.findViewById(R.id.tvDistrict)).getText().toString());

        first.findViewById(R.id.tvMobile).performClick();
        // Tapping the mobile number starts ACTION_DIAL with a tel: URI built from the number.
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:9800000051", dial.getDataString());
        first.findViewById(R.id.tvEmail).performClick();
        // The email tap starts an intent that carries the mailto intent under EXTRA_INTENT, as a
        // chooser does, so the address is read from the wrapped intent.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:dto.bhopal@tb.example", mail.getDataString());

        SearchView search = activity.findViewById(R.id.searchView);
        // setQuery with submit false only changes the query text, which is enough to filter. The
        // lower-case "gupta" matches one officer, so the match is not case-sensitive.
        search.setQuery("gupta", false);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Dr. P. Gupta", ((TextView) row(list, 0).itemView.findViewById(R.id.tvName)).getText().toString());

        // An error answer stops the spinner too, and the stored officers are shown again
        Host.server.failing.add("GET ContactLists");
        pull(activity.findViewById(R.id.swipeRefresh));
        // This waits for the spinner to stop instead of for a row count, because the failed
        // request adds no rows.
        assertTrue(Host.waitFor(() -> !((SwipeRefreshLayout) activity.findViewById(R.id.swipeRefresh)).isRefreshing()));
        // Two rows, not the one the "gupta" query left, so reloading from storage after the error
        // does not reapply the search text.
        assertEquals(2, list.getAdapter().getItemCount());
        Host.server.failing.remove("GET ContactLists");
    }

    @Test
    public void contactUsInHindiAndSearchWithNoMatch() {
        // The server's stored ContactLists objects are saved the way the main screen saves them,
        // so the screen opens with two officers and no pull.
        List<JsonObject> contacts = Host.server.store("ContactLists");
        synchronized (contacts) {
            // stored as the main screen stores the server's ContactLists answer
            new RealmController().saveContactUsListResponse(RuntimeEnvironment.getApplication(), contacts.toString());
        }
        // With "hi" the same rows show the Hindi names and district names.
        SharedPreference.saveValue(RuntimeEnvironment.getApplication(), "language", "hi");
        ContactUSActivity activity = Robolectric.buildActivity(ContactUSActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        assertEquals(2, list.getAdapter().getItemCount());
        View first = row(list, 0).itemView;
        assertEquals("डॉ. आर. शर्मा", ((TextView) first.findViewById(R.id.tvName)).getText().toString());
        assertTrue(((TextView) first.findViewById(R.id.tvDistrict)).getText().toString().endsWith("भोपाल"));

        ((SearchView) activity.findViewById(R.id.searchView)).setQuery("xyz", false);
        // A query that matches no officer leaves the adapter with zero items, not the full list.
        assertEquals(0, list.getAdapter().getItemCount());
    }

    private static String shownPage(AboutTBActivity activity) {
        // A short idle lets the tab change reach the pager and its fragments. The page fragment is
        // then looked up under the "android:switcher:<pager id>:<position>" tag, the name a
        // FragmentPagerAdapter gives its fragments.
        idle(100);
        ViewPager pager = activity.findViewById(R.id.viewpager);
        Fragment page = activity.getSupportFragmentManager().findFragmentByTag(
                "android:switcher:" + R.id.viewpager + ":" + pager.getCurrentItem());
        WebView web = page.getView().findViewById(R.id.webAbout);
        // getLastLoadedUrl returns the URL the shadowed WebView was last asked to load; no page is
        // rendered.
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void aboutTbShowsOnePagePerTopicInEnglishOrHindi() throws Exception {
        SharedPreference.saveValue(RuntimeEnvironment.getApplication(), "language", "en");
        AboutTBActivity activity = Robolectric.buildActivity(AboutTBActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(6, tabs.getTabCount());
        assertEquals("Introduction", tabs.getTabAt(0).getText().toString());
        assertEquals("file:///android_asset/introduction.html", shownPage(activity));
        tabs.getTabAt(1).select();
        assertEquals("file:///android_asset/symptoms.html", shownPage(activity));
        assertNotNull(activity.getAssets().open("symptoms.html"));

        SharedPreference.saveValue(RuntimeEnvironment.getApplication(), "language", "hi");
        // A new activity is built after the language change, and its tab 5 loads the Hindi
        // prevention page.
        activity = Robolectric.buildActivity(AboutTBActivity.class).setup().get();
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(5).select();
        assertEquals("file:///android_asset/prevention_hi.html", shownPage(activity));
        assertNotNull(activity.getAssets().open("prevention_hi.html"));
    }

    @Test
    public void usefulLinksShowVideosAndATapOpensTheVideo() {
        UsefulLinksActivity activity = Robolectric.buildActivity(UsefulLinksActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        String[] links = activity.getResources().getStringArray(R.array.video_links);
        assertEquals(links.length, list.getAdapter().getItemCount());
        row(list, 1).itemView.findViewById(R.id.thumbnail).performClick();
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals(links[1], video.getDataString());
    }

    private static void tap(View view, long t, int action) {
        // The down time and event time are both t, and the touch point is always (100, 100) in the
        // view's coordinates.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 100, 100, 0));
    }

    @Test
    public void bannerZoomsOnADoubleTapAndBackOnTheNext() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdvertisingActivity.class)
                .putExtra("capturedImageName", "banner_image");
        AdvertisingActivity activity = Robolectric.buildActivity(AdvertisingActivity.class, intent).setup().get();
        ZoomableDraweeView banner = activity.findViewById(R.id.imgZoom);
        assertNotNull(banner.getDrawable());
        assertEquals(1f, banner.getZoomableController().getScaleFactor(), 0.01f);

        for (float expected : new float[] {2f, 1f}) {
            long t = SystemClock.uptimeMillis();
            tap(banner, t, MotionEvent.ACTION_DOWN);
            tap(banner, t + 50, MotionEvent.ACTION_UP);
            tap(banner, t + 150, MotionEvent.ACTION_DOWN);
            tap(banner, t + 200, MotionEvent.ACTION_UP);
            idle(1000);
            assertEquals(expected, banner.getZoomableController().getScaleFactor(), 0.01f);
        }
    }

    @Test
    public void joinUsShowsItsPage() {
        JoinUsActivity activity = Robolectric.buildActivity(JoinUsActivity.class).setup().get();
        // The action bar title is the app name, and somewhere under the content view a text must
        // contain "Join us".
        assertEquals(activity.getString(R.string.app_name), activity.getSupportActionBar().getTitle());
        String page = textsUnder(activity.findViewById(android.R.id.content));
        assertTrue(page, page.contains("Join us"));
    }

    /** All texts shown under a view, one a line. */
    private static String textsUnder(View view) {
        // Unlike the start runner's printer, this also collects invisible and empty TextViews;
        // each TextView adds its text and a newline, and an empty one adds a bare newline.
        String text = view instanceof TextView ? ((TextView) view).getText() + "\n" : "";
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text += textsUnder(((ViewGroup) view).getChildAt(i));
            }
        }
        return text;
    }
}
