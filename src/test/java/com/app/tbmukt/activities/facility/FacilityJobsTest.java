/*
 * Drives the facility finder, its filter form and its two map screens on Robolectric. setUp resets
 * Host and grants both location permissions. It turns the GPS provider on with a last known
 * position in Indore and clears GlobalVariables.currentLoc. Then it requests districts, blocks and
 * facilities and waits until all three answers arrive, so every test opens on stored data. list(),
 * cards(), names() and card() find a tab's list fragment and read its laid-out rows. filter()
 * fills FilterActivity and hands its result back to the finder. map() obtains the GoogleMap, and
 * tap() and tapDirections() send touches through the map's wrapper layout. Tests read
 * GlobalVariables.currentLoc and the "Current Position" marker to see whether a location reached a
 * screen.
 */
package com.app.tbmukt.activities.facility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.app.tbmukt.Host;
import com.app.tbmukt.R;
import com.app.tbmukt.adapter.FacilityInfoWindowAdapter;
import com.app.tbmukt.component.MapWrapperLayout;
import com.app.tbmukt.fragment.FacilityListFragment;
import com.app.tbmukt.location.GpsDialogActivity;
import com.app.tbmukt.realmbean.RealmController;
import com.app.tbmukt.util.GeocoderReverseAddress;
import com.app.tbmukt.util.GlobalVariables;
import com.app.tbmukt.webservice.IHttpTask;
import com.app.tbmukt.webservice.webserviceutil.TBWebserviceUtil;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

/** The facility finder (list, district choice, search, filter, directions, pin) and its maps. */
@RunWith(RobolectricTestRunner.class)
public class FacilityJobsTest {

    /**
     * Berasia DMC's facility id, passed as the "facility" extra to MapsActivity.
     */
    private static final String BERASIA = "5f0000000000000000000041";
    /** A facility the test adds: a lab technician, and one contact without a name. */
    private static final String OWN_FACILITY = "[{\"id\":\"5f00000000000000000000f1\",\"facilityName\":\"Test Clinic\","
            + "\"userType\":\"DMC\",\"districtId\":\"5f0000000000000000000012\",\"blockId\":\"5f0000000000000000000023\","
            + "\"address\":\"Ring Road\",\"latitude\":22.75,\"longitude\":75.9,"
            + "\"contactPerson\":[{\"firstName\":\"\",\"mobile\":\"9800000999\"}],"
            + "\"dmcLTDetails\":[{\"DMCName\":\"Lab Tech Rao\",\"DMCmob\":\"9800000998\"}]}]";

    private Application app;
    /**
     * The location manager's shadow, kept so tests can drop the last known position, turn GPS off
     * or send new positions.
     */
    private ShadowLocationManager locations;

    @Before
    public void setUp() throws Exception {
        app = Host.reset();
        // Cleared so that a position left from an earlier test is not counted as one this test
        // delivered.
        GlobalVariables.currentLoc = null;
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The user stands in Indore: Sanwer DMC is near, Berasia DMC far
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, Host.fix(22.7196, 75.8577));
        // Districts, blocks and facilities as the login stores them
        final AtomicInteger answers = new AtomicInteger();
        // The listener only counts answers and ignores failures, so a failed request keeps the
        // count below three and waitFor returns false, which fails setUp.
        IHttpTask task = new IHttpTask() {
            @Override
            public void onResponse(Integer taskId, String response, boolean status) {
                answers.incrementAndGet();
            }

            @Override
            public void onFailure(Integer taskId, Throwable throwable, String response) {
            }
        };
        TBWebserviceUtil web = new TBWebserviceUtil(task, app);
        // The task ids 1, 2 and 3 only label the calls; the counter does not tell them apart.
        web.getDistricts(1);
        web.getBlocks(2);
        web.getFacilities(3);
        assertTrue(Host.waitFor(() -> answers.get() == 3));
    }

    private static void idle() {
        // idle() runs the tasks already due on the main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screens started from the app so far (by class name), all dropped. */
    private static List<String> startedScreens(Activity activity) {
        // Reading getNextStartedActivity until null empties the queue. An intent without a
        // component, such as a VIEW intent, is recorded by its action.
        List<String> screens = new ArrayList<>();
        for (Intent next = shadowOf(activity).getNextStartedActivity(); next != null;
                next = shadowOf(activity).getNextStartedActivity()) {
            screens.add(next.getComponent() == null ? next.getAction() : next.getComponent().getClassName());
        }
        return screens;
    }

    /**
     * Several list fragments can be in the manager at once. The one returned is resumed and
     * carries the userType argument of the tab: "DMC" for tab 0, "CBNAAT" for any other.
     */
    private static FacilityListFragment list(FragmentActivity activity, int tab) {
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(tab);
        idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.isResumed() && fragment instanceof FacilityListFragment
                    && fragment.getArguments().getString("userType").equals(tab == 0 ? "DMC" : "CBNAAT")) {
                return (FacilityListFragment) fragment;
            }
        }
        throw new AssertionError("no list for tab " + tab);
    }

    /** The shown cards, laid out; each card is the facility_row view. */
    private static List<View> cards(FacilityListFragment fragment) {
        // The list is laid out at 1080 by 20000 px so that every row becomes a child view. Only
        // laid-out rows are returned, in on-screen order.
        RecyclerView recycler = fragment.getView().findViewById(R.id.recycler_view);
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 20000);
        List<View> cards = new ArrayList<>();
        for (int i = 0; i < recycler.getChildCount(); i++) {
            cards.add(recycler.getChildAt(i));
        }
        return cards;
    }

    private static List<String> names(FacilityListFragment fragment) {
        List<String> names = new ArrayList<>();
        for (View card : cards(fragment)) {
            names.add(text(card, R.id.tvDMCName));
        }
        return names;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Returns the first card whose tvDMCName text equals name exactly, and fails with an
     * AssertionError if none does.
     */
    private static View card(FacilityListFragment fragment, String name) {
        for (View card : cards(fragment)) {
            if (name.equals(text(card, R.id.tvDMCName))) {
                return card;
            }
        }
        throw new AssertionError("no card " + name);
    }

    private static FacilityActivity finder() {
        FacilityActivity activity = Robolectric.buildActivity(FacilityActivity.class).setup().get();
        // Play services connect, the fix arrives and the distances are measured from it
        idle();
        return activity;
    }

    @Test
    public void finderListsTypeWithDistanceSearchDistrictsDirectionsAndPin() {
        FacilityActivity activity = finder();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("DMC", tabs.getTabAt(0).getText());
        assertEquals("CBNAAT", tabs.getTabAt(1).getText());
        assertEquals(List.of("Bhopal District Hospital"), names(list(activity, 1)));

        FacilityListFragment dmc = list(activity, 0);
        assertEquals(List.of("Berasia DMC", "Sanwer DMC"), names(dmc));
        assertEquals("Distance : 28.0 KM", text(card(dmc, "Sanwer DMC"), R.id.tvDistance));
        assertEquals(View.VISIBLE, card(dmc, "Sanwer DMC").findViewById(R.id.tvDistance).getVisibility());
        // The finder copied the position from setUp into GlobalVariables.currentLoc.
        assertEquals(22.7196, GlobalVariables.currentLoc.getLatitude(), 1e-6);

        // Name search, any case; an empty search shows all again
        SearchView search = dmc.getView().findViewById(R.id.searchView);
        // An all upper-case query still matches "Sanwer DMC", and an empty query brings back both
        // cards.
        search.setQuery("SANWER", false);
        assertEquals(List.of("Sanwer DMC"), names(dmc));
        search.setQuery("", false);
        assertEquals(2, names(dmc).size());

        // District choice: Indore only
        dmc.getView().findViewById(R.id.fab).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView districts = dialog.findViewById(R.id.list_popup);
        // The district dialog lists three entries. Item 1 is picked and applied with tvDone, which
        // leaves only Sanwer DMC.
        assertEquals(3, districts.getCount());
        districts.performItemClick(null, 1, 1);
        dialog.findViewById(R.id.tvDone).performClick();
        assertEquals(List.of("Sanwer DMC"), names(dmc));

        // Directions and the map pin of the card
        View sanwer = card(dmc, "Sanwer DMC");
        sanwer.findViewById(R.id.tvGetDirections).performClick();
        Intent directions = Host.started(activity);
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        // The directions intent puts the facility's latitude and longitude, comma-joined, into the
        // daddr parameter of a maps URL.
        assertEquals("http://maps.google.com/maps?daddr=22.9745,75.8271", directions.getDataString());
        sanwer.findViewById(R.id.ivLocation).performClick();
        Intent pin = Host.started(activity);
        assertEquals(MapsActivity.class.getName(), pin.getComponent().getClassName());
        // The pin button opens MapsActivity with the facility's id as the "facility" extra.
        assertEquals("5f0000000000000000000043", pin.getStringExtra("facility"));
        dmc.getView().findViewById(R.id.btnmap).performClick();
        Intent map = Host.started(activity);
        assertEquals(MapFacilityActivity.class.getName(), map.getComponent().getClassName());
        // The list's map button opens MapFacilityActivity with "fromAct" set to "facilityList".
        assertEquals("facilityList", map.getStringExtra("fromAct"));
    }

    /** Fills the filter form as the user does and hands its result to the finder. */
    private static void filter(FacilityActivity activity, int blockItem, String distance, int sortId, boolean reset) {
        shadowOf(activity).clickMenuItem(R.id.action_filter);
        Intent request = Host.started(activity);
        // The form is built with the same intent the finder's menu started, so its extras reach
        // the form.
        FilterActivity form = Robolectric.buildActivity(FilterActivity.class, request).setup().get();
        if (blockItem > 0) {
            form.findViewById(R.id.tvBlock).performClick();
            AlertDialog blocks = (AlertDialog) ShadowDialog.getLatestDialog();
            blocks.getListView().performItemClick(null, blockItem, blockItem);
            idle();
        }
        ((EditText) form.findViewById(R.id.edtDistance)).setText(distance);
        if (sortId != 0) {
            form.findViewById(sortId).performClick();
        }
        form.findViewById(reset ? R.id.btnReset : R.id.btnApply).performClick();
        assertTrue(form.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        // receiveResult is matched to the finder's startActivityForResult by the request intent
        // and delivers the form's result intent to the finder's onActivityResult.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        idle();
    }

    @Test
    public void filterByBlockAndDistanceSortsAndResets() {
        new RealmController().saveFacilityResponse(app, OWN_FACILITY);
        FacilityActivity activity = finder();
        FacilityListFragment dmc = list(activity, 0);
        assertEquals(List.of("Berasia DMC", "Sanwer DMC", "Test Clinic"), names(dmc));

        // Sort by distance: Test Clinic, Sanwer (28 km), Berasia
        filter(activity, 0, "", R.id.rbSortDistance, false);
        assertEquals(List.of("Test Clinic", "Sanwer DMC", "Berasia DMC"), names(dmc));
        // Within 30 km, by name
        filter(activity, 0, "30", R.id.rbSortName, false);
        assertEquals(List.of("Sanwer DMC", "Test Clinic"), names(dmc));
        // Block Sanwer (blocks by name: none, Berasia, Phanda, Sanwer) within 10 km
        filter(activity, 3, "10", 0, false);
        assertEquals(List.of("Test Clinic"), names(dmc));
        // Block Berasia alone
        filter(activity, 1, "", 0, false);
        assertEquals(List.of("Berasia DMC"), names(dmc));
        // Block Berasia within 30 km: none
        filter(activity, 1, "30", 0, false);
        // Block Berasia together with a 30 km limit leaves nothing, so the block and the distance
        // limit apply together.
        assertEquals(List.of(), names(dmc));
        filter(activity, 0, "", 0, true);
        assertEquals(List.of("Berasia DMC", "Sanwer DMC", "Test Clinic"), names(dmc));
    }

    @Test
    public void cardHeadersFollowTheirOwnLists() {
        new RealmController().saveFacilityResponse(app, OWN_FACILITY);
        FacilityListFragment dmc = list(finder(), 0);
        // Lab technicians and named contacts: both headers
        View berasia = card(dmc, "Berasia DMC");
        assertEquals(View.VISIBLE, berasia.findViewById(R.id.tvlabTechniName).getVisibility());
        assertEquals(View.VISIBLE, berasia.findViewById(R.id.tvlabContactPerson).getVisibility());
        assertEquals("Contact Person", text(berasia, R.id.tvlabContactPerson));
        // A lab technician and a contact with no name: the technician header only
        View own = card(dmc, "Test Clinic");
        assertEquals(View.VISIBLE, own.findViewById(R.id.tvlabTechniName).getVisibility());
        assertEquals(View.GONE, own.findViewById(R.id.tvlabContactPerson).getVisibility());

        // The same facility's info window on the list's map
        MapFacilityActivity maps = Robolectric.buildActivity(MapFacilityActivity.class).setup().get();
        GoogleMap map = map(maps);
        // The info window is built directly from the adapter for the marker titled "Test Clinic"
        // instead of being read from the map.
        View window = new FacilityInfoWindowAdapter(null, maps, null).getInfoContents(marker(map, "Test Clinic"));
        assertEquals(View.VISIBLE, window.findViewById(R.id.tvlabTechniName).getVisibility());
        assertEquals(View.GONE, window.findViewById(R.id.tvlabContactPerson).getVisibility());
        assertEquals(View.GONE, window.findViewById(R.id.ivLocation).getVisibility());
        // Named contacts and no lab technicians: the contacts header only
        window = new FacilityInfoWindowAdapter(null, maps, null).getInfoContents(marker(map, "Bhopal District Hospital"));
        assertEquals(View.GONE, window.findViewById(R.id.tvlabTechniName).getVisibility());
        assertEquals(View.VISIBLE, window.findViewById(R.id.tvlabContactPerson).getVisibility());
    }

    @Test
    public void withoutPermissionOrGpsFinderAndMapAsk() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        FacilityActivity activity = finder();
        assertTrue(startedScreens(activity).contains(GpsDialogActivity.class.getName()));
        assertEquals(5001, shadowOf(activity).getLastRequestedPermission().requestCode);
        // No fix: the list still shows the facilities, and no position is handed on
        assertEquals(List.of("Berasia DMC", "Sanwer DMC"), names(list(activity, 0)));
        assertNull(GlobalVariables.currentLoc);

        Intent intent = new Intent(app, MapsActivity.class).putExtra("facility", BERASIA);
        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class, intent).setup().get();
        GoogleMap map = map(maps);
        assertTrue(startedScreens(maps).contains(GpsDialogActivity.class.getName()));
        assertEquals(MapsActivity.MY_PERMISSIONS_REQUEST_LOCATION, shadowOf(maps).getLastRequestedPermission().requestCode);
        maps.onRequestPermissionsResult(MapsActivity.MY_PERMISSIONS_REQUEST_LOCATION,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("permission denied", ShadowToast.getTextOfLatestToast());
        assertTrue(map.getMarkers().isEmpty());
        assertFalse(map.isMyLocationEnabled());
    }

    private static GoogleMap map(FragmentActivity activity) {
        // The first idle lets the map fragment attach. The callback stores the map in a
        // one-element array because a lambda cannot assign a local variable, and the second idle
        // lets the callback run. If it never runs, null is returned.
        idle();
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map))
                .getMapAsync(googleMap -> map[0] = googleMap);
        idle();
        return map[0];
    }

    private static Marker marker(GoogleMap map, String title) {
        for (Marker marker : map.getMarkers()) {
            if (title.equals(marker.getTitle())) {
                return marker;
            }
        }
        throw new AssertionError("no marker " + title);
    }

    /**
     * Counts markers whose title matches. It is used to check that a new position moves the single
     * "Current Position" marker and does not add another one.
     */
    private static int count(GoogleMap map, String title) {
        int count = 0;
        for (Marker marker : map.getMarkers()) {
            count += title.equals(marker.getTitle()) ? 1 : 0;
        }
        return count;
    }

    /** A tap at x, y of the map's wrapper layout. */
    private static void tap(Activity activity, float x, float y) {
        MapWrapperLayout wrapper = activity.findViewById(R.id.map_relative_layout);
        long now = SystemClock.uptimeMillis();
        // DOWN and UP are 50 ms apart at the same point and are sent to the wrapper layout, not
        // the map view.
        wrapper.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        wrapper.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Taps the directions button of the shown info window, through the map's wrapper layout. */
    private static void tapDirections(Activity activity, GoogleMap map, Marker marker) {
        View window = new FacilityInfoWindowAdapter(null, activity, null).getInfoContents(marker);
        window.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        window.layout(0, 0, window.getMeasuredWidth(), window.getMeasuredHeight());
        View button = window.findViewById(R.id.tvGetDirections);
        float x = button.getWidth() / 2f;
        float y = button.getHeight() / 2f;
        // The loop stops at the window root, so the button must be one of its descendants.
        for (View v = button; v != window; v = (View) v.getParent()) {
            x += v.getLeft();
            y += v.getTop();
        }
        android.graphics.Point point = map.getProjection().toScreenLocation(marker.getPosition());
        // 59 dp in pixels: 59 times the display density.
        float bottomOffset = 59 * activity.getResources().getDisplayMetrics().density;
        x += point.x - window.getWidth() / 2f;
        y += point.y - window.getHeight() - bottomOffset;
        tap(activity, x, y);
    }

    @Test
    public void facilityMapShowsOnePositionMarkerAndInfoWindowDirections() {
        Intent intent = new Intent(app, MapsActivity.class).putExtra("facility", BERASIA);
        ActivityController<MapsActivity> controller = Robolectric.buildActivity(MapsActivity.class, intent).setup();
        MapsActivity activity = controller.get();
        GoogleMap map = map(activity);
        assertEquals(1, count(map, "Current Position"));
        Marker berasia = marker(map, "Berasia DMC");
        assertEquals("DMC", berasia.getSnippet());
        assertEquals(23.6346, berasia.getPosition().latitude, 1e-6);

        // A second fix, taken when the map comes back: still one current-position marker, there
        locations.simulateLocation(Host.fix(23.2599, 77.4126));
        controller.pause().resume();
        idle();
        assertEquals(1, count(map, "Current Position"));
        assertEquals(23.2599, marker(map, "Current Position").getPosition().latitude, 1e-6);

        // A tap on the facility's pin opens its info window; its directions button, tapped on the map
        berasia = marker(map, "Berasia DMC");
        android.graphics.Point pin = map.getProjection().toScreenLocation(berasia.getPosition());
        // Markers are anchored at their bottom centre by default, so a point 10 dp above the
        // marker's position falls on its icon.
        tap(activity, pin.x, pin.y - 10 * activity.getResources().getDisplayMetrics().density);
        // The marker is looked up again by isInfoWindowShown; get() throws if the tap opened no
        // info window.
        berasia = map.getMarkers().stream().filter(Marker::isInfoWindowShown).findFirst().get();
        assertEquals("Berasia DMC", berasia.getTitle());
        tapDirections(activity, map, berasia);
        Intent directions = Host.started(activity);
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        assertEquals("http://maps.google.com/maps?daddr=23.6346,77.4329", directions.getDataString());

        // The list button opens the finder and leaves the map
        activity.findViewById(R.id.btnlist).performClick();
        assertEquals(FacilityActivity.class.getName(), Host.started(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void mapOpenedWithoutFacilityTakesAFixThatComesBeforeTheMap() {
        Intent intent = new Intent(app, MapsActivity.class).putExtra("fromAct", "questionAct");
        // Only create, start and resume are called, so the looper has not run and the map callback
        // has not arrived when onConnected and onLocationChanged are called directly.
        MapsActivity activity = Robolectric.buildActivity(MapsActivity.class, intent).create().start().resume().get();
        // Play services connect and hand a fix before the map is ready (the looper has not run)
        activity.onConnected(null);
        activity.onLocationChanged(Host.fix(22.7196, 75.8577));
        GoogleMap map = map(activity);
        // Without a "facility" extra the map gets no facility pin, so the position marker is its
        // only marker.
        assertEquals(1, map.getMarkers().size());
        assertEquals(1, count(map, "Current Position"));
        // A place at sea has no address
        assertEquals("", GeocoderReverseAddress.getAddessFromLatlng(activity, 15.0, 65.0));
    }

    @Test
    public void aFixWhileFinderAndMapArePausedWaitsForTheirResume() {
        // No fix yet when the finder and the map open
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        ActivityController<FacilityActivity> finder = Robolectric.buildActivity(FacilityActivity.class).setup();
        Intent intent = new Intent(app, MapsActivity.class).putExtra("facility", BERASIA);
        ActivityController<MapsActivity> maps = Robolectric.buildActivity(MapsActivity.class, intent).setup();
        GoogleMap map = map(maps.get());
        finder.pause();
        maps.pause();
        locations.simulateLocation(Host.fix(22.7196, 75.8577));
        idle();
        assertNull(GlobalVariables.currentLoc);
        assertTrue(map.getMarkers().isEmpty());
        finder.resume();
        maps.resume();
        idle();
        assertEquals(22.7196, GlobalVariables.currentLoc.getLatitude(), 1e-6);
        assertEquals(1, count(map, "Current Position"));
    }

    @Test
    public void listMapShowsEveryFacilityAndThePositionThenGoesBack() {
        FacilityActivity finder = finder();
        list(finder, 0).getView().findViewById(R.id.btnmap).performClick();
        MapFacilityActivity activity = Robolectric.buildActivity(MapFacilityActivity.class, Host.started(finder)).setup().get();
        GoogleMap map = map(activity);
        assertEquals(4, map.getMarkers().size());
        marker(map, "Bhopal District Hospital");
        assertEquals(22.7196, marker(map, "Current Position").getPosition().latitude, 1e-6);
        assertNull(marker(map, "Current Position").getTag());

        Marker sanwer = marker(map, "Sanwer DMC");
        sanwer.showInfoWindow();
        tapDirections(activity, map, sanwer);
        assertEquals("http://maps.google.com/maps?daddr=22.9745,75.8271", Host.started(activity).getDataString());

        activity.findViewById(R.id.btnlist).performClick();
        assertTrue(activity.isFinishing());
    }
}
