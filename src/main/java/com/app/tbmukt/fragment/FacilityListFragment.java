/*
 * Shows a searchable, filterable list of facilities for one user type, read from the local Realm
 * database, with each entry's distance in whole kilometres from the device's last location fix.
 * onCreateView builds the district picker, loads the facilities and wires up search; onResume
 * builds and connects a Google API client, whose onConnected asks for fused location updates, and
 * onLocationChanged stores a fix, reloads the list and stops the updates. facilityList holds
 * everything loaded for the current user type and district choice, while arrSearlist is the
 * adapter's list, which search text and filter results clear and refill in place. The chosen
 * districts are kept as a list in the floating button's tag, which both the picker and the query
 * read.
 */
package com.app.tbmukt.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.tbmukt.R;
import com.app.tbmukt.activities.facility.MapFacilityActivity;
import com.app.tbmukt.adapter.FacilityListAdapter;
import com.app.tbmukt.bean.Facility;
import com.app.tbmukt.bean.MultiSpinnerList;
import com.app.tbmukt.component.MultiSelectItemListSelectAllDialog;
import com.app.tbmukt.location.GpsDialogActivity;
import com.app.tbmukt.realmbean.RealmDistrict;
import com.app.tbmukt.realmbean.RealmFacility;
import com.app.tbmukt.util.CompartorUtility;
import com.app.tbmukt.util.Constants;
import com.app.tbmukt.util.GlobalVariables;
import com.app.tbmukt.util.IUpdateTask;
import com.app.tbmukt.util.Utility;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.Places;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.common.collect.Collections2;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class FacilityListFragment extends Fragment implements IUpdateTask, LocationListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * Request code that onActivityResult matches before it applies block, distance and sort filter
     * results.
     */
    private static final int FILTER_LIST = 1001;
    /**
     * Request code sent with the fine-location permission request.
     */
    private static final int MY_PERMISSIONS_REQUEST_LOCATION = 5001;
    String mapval = "map";
    GoogleApiClient mGoogleApiClient;
    /**
     * Set only by onLocationChanged and null until the first fix; prepareFacilities copies it into
     * currentLat and currentLong when present.
     */
    Location mLastLocation;
    LocationRequest mLocationRequest;
    private FacilityListAdapter adapter;
    /**
     * Both start at 0.0, so until a fix arrives every distance is measured from latitude 0,
     * longitude 0.
     */
    private double currentLat, currentLong;
    private FloatingActionButton fabDistrict;
    private String type;
    private SearchView searchView;
    /**
     * Full result of the last query; search and filters always rebuild arrSearlist from this list.
     */
    private List<Facility> facilityList = new ArrayList<>();
    /**
     * This same instance is handed to the adapter, so it is cleared and refilled rather than
     * replaced, and notifyDataSetChanged then shows the new contents.
     */
    private List<Facility> arrSearlist = new ArrayList<>();
    /**
     * Stops a second district dialog from opening on repeated taps; reset when the dialog is
     * dismissed or when there are no districts to show.
     */
    private boolean isPopupVisible;
    /**
     * Distance limit from a filter result; only values above zero narrow the list, and -1 is
     * stored when the extra is absent or on reset.
     */
    private int filterDistance = 0;
    private String filterBlockId = "";
    private String filterSort = "";


    /**
     * The user type goes into the arguments so it survives fragment recreation; onCreate copies it
     * into type, which prepareFacilities matches against the stored userType.
     */
    public static FacilityListFragment newInstance(String userType) {
        FacilityListFragment fragment = new FacilityListFragment();
        Bundle args = new Bundle();
        args.putString("userType", userType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            type = getArguments().getString("userType");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_facility_list, container, false);
        //Check whether GooglePlayServices are available
        if (!CheckGooglePlayServices()) {
            Log.d("onCreate", "Finishing test case since Google Play Services are not available");
            getActivity().finish();
        } else {
            // The GPS check is left to onResume, which always follows.
            Log.d("onCreate", "Google Play Services available.");
        }
        // Must be assigned before the next two calls, since prepareDistrictList sets its click
        // listener and prepareFacilities reads its tag.
        fabDistrict = rootView.findViewById(R.id.fab);
        prepareDistrictList();
        // On first creation no fix has arrived yet, so distances here are from 0,0 until
        // onLocationChanged reloads the list.
        prepareFacilities();
        RecyclerView recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter shares arrSearlist, so later in-place changes only need
        // notifyDataSetChanged.
        adapter = new FacilityListAdapter(getContext(), arrSearlist);
        recyclerView.setAdapter(adapter);

        searchView = rootView.findViewById(R.id.searchView);
        searchView.setVisibility(View.VISIBLE);
        searchView.setQueryHint(getString(R.string.search_facility_name));
        // Search is given the facilityList reference; because prepareFacilities refills that same
        // instance, searches after a reload see the new data.
        setupSearchView(searchView, facilityList);

        rootView.findViewById(R.id.btnmap).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utility.animateView(view);
                Intent intent = new Intent(getContext(), MapFacilityActivity.class);
                intent.putExtra("fromAct", "facilityList");

                // CLEAR_TOP makes an existing MapFacilityActivity in the task come forward with
                // the activities above it closed, rather than stacking another copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        // Runtime permission requests only exist from API 23; below that the manifest grant is
        // enough.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkLocationPermission();
        }
        return rootView;

    }

    /**
     * Reads every district sorted by name once, copying names and ids into plain objects so the
     * Realm can be closed before the click listener uses them; if anything throws, the button is
     * left without a listener.
     */
    private void prepareDistrictList() {
        try {
            Realm realm = Realm.getDefaultInstance();
            final List<MultiSpinnerList> spnDistrictList = new ArrayList<MultiSpinnerList>();
            MultiSpinnerList spn = new MultiSpinnerList();
            RealmResults<RealmDistrict> districts = realm.where(RealmDistrict.class).sort("districtName").findAll();
            for (int i = 0; i < districts.size(); i++) {
                spn = new MultiSpinnerList();
                spn.setName(districts.get(i).getDistrictName());
                spn.setId(districts.get(i).getId());
                spnDistrictList.add(spn);
            }
            realm.close();

            fabDistrict.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap while the dialog is already open is ignored.
                    if (isPopupVisible) {
                        return;
                    }
                    isPopupVisible = true;
                    Utility.animateView(view);
                    List<MultiSpinnerList> preselected = new ArrayList<>();
                    if (fabDistrict.getTag() != null) {
                        // The tag holds the selection from the last Done or Cancel, which is
                        // passed to the dialog as the preselected items.
                        preselected = (List<MultiSpinnerList>) fabDistrict.getTag();
                    }
                    showMultipleSelectionList(spnDistrictList, getString(R.string.select_district), preselected);
                }
            });

        } catch (Exception e) {
        }
    }

    /**
     * Clears every item's checked flag before the dialog opens so flags left from an earlier
     * opening do not carry over; the earlier choice is passed separately as lst.
     */
    private void showMultipleSelectionList(final List<MultiSpinnerList> spnList, String hint, final List<MultiSpinnerList> lst) {
        // With no districts nothing is shown, and the flag is cleared so later taps can try again.
        if (spnList == null || spnList.size() <= 0) {
            isPopupVisible = false;
            return;
        }
        for (int i = 0; i < spnList.size(); i++) {
            spnList.get(i).setChecked(false);
        }
        MultiSelectItemListSelectAllDialog multiSelectionListDialog = new MultiSelectItemListSelectAllDialog(getActivity(), hint, lst, spnList, R.layout.pop_up_question_list, new MultiSelectItemListSelectAllDialog.ItemPickerListner() {
            @Override
            public void OnDoneButton(Dialog dialog, List<MultiSpinnerList> items) {
                dialog.dismiss();
                if (items != null && items.size() > 0) {

                } else {

                }
                // Done stores the selection, which may be null or empty, and reloads; a null or
                // empty tag means no district narrowing.
                fabDistrict.setTag(items);
                prepareFacilities();
            }

            @Override
            public void OnCancelButton(Dialog dialog, List<MultiSpinnerList> items) {
                dialog.dismiss();
                if (items != null && items.size() > 0) {
                    setSpnValue(fabDistrict, items);
                }
                // Cancel also stores the dialog's items as the selection but does not reload, so
                // the list keeps its content until the next prepareFacilities call.
                fabDistrict.setTag(items);
            }

        });
        if (!multiSelectionListDialog.isShowing()) {
            multiSelectionListDialog.show();
        }
        // Both Done and Cancel dismiss the dialog, so this listener resets the open flag in either
        // case.
        multiSelectionListDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                isPopupVisible = false;
            }
        });

    }

    /**
     * Stores the given list on the button's tag only when it has at least one item.
     */
    private void setSpnValue(FloatingActionButton spn, List<MultiSpinnerList> spnlst) {
        if (spnlst != null && spnlst.size() > 0) {
            StringBuilder stringBuilder = new StringBuilder();

            for (MultiSpinnerList item : spnlst) {
                if (stringBuilder.length() > 0)
                    stringBuilder.append(", ");
                stringBuilder.append(item.getName());
            }
            spn.setTag(spnlst);
        }
    }

    /**
     * Returns true only for SUCCESS; for errors the user can resolve it also shows the Play
     * services error dialog, using request code 0.
     */
    private boolean CheckGooglePlayServices() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(getContext());
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(getActivity(), result, 0).show();
            }
            return false;
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new client is built and connected on every resume; onPause has disconnected the
        // previous one.
        buildGoogleApiClient();
        // When there is no location manager or the GPS provider is off, GpsDialogActivity is
        // opened instead.
        final LocationManager manager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        if (manager == null || !manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            Intent i = new Intent(getContext(), GpsDialogActivity.class);
            startActivity(i);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Updates are removed only from a connected client; the disconnect runs either way.
        if (mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        }
        mGoogleApiClient.disconnect();
    }

    /**
     * Builds a client whose callbacks are this fragment; connect returns at once, and onConnected
     * or onConnectionFailed is called later.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(getContext())
                .addConnectionCallbacks(this)//In this Activity we are interested in when the play services connect
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)//Tell google play services that we want to use LocationServices API
                .addApi(Places.GEO_DATA_API)
                .addApi(Places.PLACE_DETECTION_API)
                .build();

        mGoogleApiClient.connect();
    }

    /**
     * Returns true when fine location is already granted; otherwise both branches send the same
     * request and return false. A grant made later is only used at the next onConnected, which
     * happens on the next resume.
     */
    public boolean checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.ACCESS_FINE_LOCATION)) {

                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_LOCATION);

            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_LOCATION);
            }
            return false;
        } else {
            return true;
        }
    }

    //    L O A D   F A C I L I T I ES   F R O M    L O C A L    D A T A B A S  E
    private void prepareFacilities() {
        // The fix is also published to GlobalVariables.currentLoc for use elsewhere.
        if (mLastLocation != null) {
            GlobalVariables.currentLoc = mLastLocation;
            currentLat = mLastLocation.getLatitude();
            currentLong = mLastLocation.getLongitude();
        }
        List<String> selectedDistricts = new ArrayList<>();
        // Collects the district ids from the tag; an empty result means every district for this
        // user type is listed.
        if (fabDistrict.getTag() != null) {
            List<MultiSpinnerList> lst = (List<MultiSpinnerList>) fabDistrict.getTag();
            if (lst != null && lst.size() > 0) {
                for (MultiSpinnerList data : lst) {
                    selectedDistricts.add(data.getId());
                }
            }
        }
        // Both lists are emptied in place so the adapter and the search listener keep holding the
        // same instances.
        if (facilityList == null)
            facilityList = new ArrayList<>();
        facilityList.clear();
        if (arrSearlist == null)
            arrSearlist = new ArrayList<>();
        arrSearlist.clear();
        Realm realm = Realm.getDefaultInstance();
        try {
            RealmResults<RealmFacility> realmList = realm.where(RealmFacility.class).equalTo("userType", type).findAll();
            if (selectedDistricts.size() > 0) {
                String[] array = new String[selectedDistricts.size()];
                array = selectedDistricts.toArray(array);
                // Narrows the query to the selected ids; for example, two chosen districts give a
                // two-element array for the in clause.
                realmList = realmList.where().in("districtId", array).findAll();
            }
            // Default order is by facility name, ascending.
            realmList = realmList.sort("facilityName", Sort.ASCENDING);
            if (realmList != null && realmList.size() > 0) {
                Facility facility;
                for (RealmFacility entry : realmList) {
                    facility = new Facility();
                    facility.setFacilityName(entry.getFacilityName());
                    facility.setDoctorName(entry.getContactPersonName());
                    facility.setLatitutde(entry.getLatitude());
                    facility.setLongitude(entry.getLongitude());
                    facility.setAddress(entry.getAddress());
                    facility.setMobile(entry.getMobileno());
                    facility.setBlockId(entry.getBlockId());
                    facility.setDistrictId(entry.getDistrictId());
                    Location currentLocation = new Location("Current");
                    currentLocation.setLatitude(currentLat);
                    currentLocation.setLongitude(currentLong);
                    Location facilityLocation = new Location("Facility");
                    facilityLocation.setLatitude(facility.getLatitutde());
                    facilityLocation.setLongitude(facility.getLongitude());

                    // distanceTo returns metres, so multiplying by 0.001 gives kilometres, which
                    // are then rounded: 2,460 m becomes 2.46 and then 2, and 2,600 m becomes 3.
                    float distance = currentLocation.distanceTo(facilityLocation) * 0.001f;
                    facility.setDistance(Math.round(distance));
                    facility.setUserType(entry.getUserType());
                    facility.setDmcNames(entry.getDmcLTDetails());
                    facility.setContacts(entry.getContactPerson());
                    facility.setId(entry.getId());
                    facilityList.add(facility);
                    // The same Facility object goes into both lists, so changes to one entry
                    // appear in both.
                    arrSearlist.add(facility);
                }
            }
        } catch (Exception ex) {
            // A failure leaves the already cleared lists holding only the entries added before the
            // exception.
            ex.printStackTrace();
        } finally {
            realm.close();

        }
        // On the call from onCreateView the adapter does not exist yet; it is created afterwards
        // over the already filled arrSearlist.
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * list is facilityList, captured once, so each query-text change filters the full loaded set.
     */
    private void setupSearchView(SearchView searchView, final List<Facility> list) {
        final SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        final SearchableInfo searchableInfo = searchManager.getSearchableInfo(getActivity().getComponentName());
        if (searchView != null) {
            searchView.setSearchableInfo(searchableInfo);
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String s) {
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String s) {
                    filter(s, list);
                    return false;
                }
            });

        }
    }

    /**
     * Lower-cases both sides with the default locale and keeps names containing the text, so "dis"
     * matches "District Hospital"; an empty query restores the full list. The result replaces any
     * block, distance or sort filter applied by onActivityResult.
     */
    private void filter(String text, List<Facility> list) {
        if (arrSearlist != null && list != null) {
            text = text.toLowerCase(Locale.getDefault());
            arrSearlist.clear();
            if (text.length() == 0) {
                arrSearlist.addAll(list);
            } else {
                for (Facility fac : list) {
                    // Facilities with a null name never match a non-empty query.
                    if (fac.getFacilityName() != null && fac.getFacilityName().toLowerCase(Locale.getDefault()).contains(text)) {
                        arrSearlist.add(fac);
                    }
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void clearSearchView() {
        if (searchView != null) {
            searchView.setQuery("", false);
            searchView.clearFocus();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The search box is emptied for every result, so the query text no longer matches a list
        // built from filters.
        clearSearchView();
        if (requestCode == FILTER_LIST && resultCode == Activity.RESULT_OK && data != null) {
            filterSort = data.getStringExtra(Constants.SORT);
            filterBlockId = data.getStringExtra(Constants.BLOCK_ID);
            // -1 is used when the extra is missing, which leaves distance filtering off.
            filterDistance = data.getIntExtra(Constants.DISTANCE, -1);
            // Reset clears all filter values and restores the full list in its query order, by
            // name.
            if (data.getBooleanExtra("reset", false)) {
                filterBlockId = "";
                filterDistance = -1;
                filterSort = "";
                arrSearlist.clear();
                arrSearlist.addAll(facilityList);
                adapter.notifyDataSetChanged();
                return;
            }
            // Picks the combined predicate when both block and distance are set, otherwise
            // whichever one is set; with neither set, arrSearlist keeps its current contents.
            // Collections2.filter returns a live filtered view, which addAll copies into
            // arrSearlist.
            if (Utility.isValidString(filterBlockId) && filterDistance > 0) {
                Collection<Facility> result1 = Collections2.filter(facilityList, new CompartorUtility().facilityBlockDisPredicate(filterDistance, filterBlockId));
                if (result1 != null && result1.size() > 0) {
                    arrSearlist.clear();
                    arrSearlist.addAll(result1);
                } else {
                    arrSearlist.clear();
                }
            } else if (Utility.isValidString(filterBlockId)) {
                Collection<Facility> result1 = Collections2.filter(facilityList, new CompartorUtility().facilityBlockPredicate(filterBlockId));
                if (result1 != null && result1.size() > 0) {
                    arrSearlist.clear();
                    arrSearlist.addAll(result1);
                } else {
                    arrSearlist.clear();
                }
            } else if (filterDistance > 0) {
                Collection<Facility> result1 = Collections2.filter(facilityList, new CompartorUtility().facilityDisPredicate(filterDistance));
                if (result1 != null && result1.size() > 0) {
                    arrSearlist.clear();
                    arrSearlist.addAll(result1);
                } else {
                    arrSearlist.clear();
                }
            }
            // Sorting runs on the filtered result; any other sort value keeps the current order.
            if (Constants.SORT_NAME.equals(filterSort)) {
                Collections.sort(arrSearlist, CompartorUtility.NameComparator);
            } else if (Constants.SORT_DISTANCE.equals(filterSort)) {
                Collections.sort(arrSearlist, CompartorUtility.DistanceComparator);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void updateFragment() {
        // Reloads from the database using the current type, district tag and last fix.
        prepareFacilities();
    }

    @Override
    public void onLocationChanged(Location location) {
        // After a fix is stored and the list reloaded, updates are removed, so each connection
        // gives at most one location-driven reload.
        mLastLocation = location;
        GlobalVariables.currentLoc = location;
        prepareFacilities();
        if (mGoogleApiClient != null) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Asks for updates at most once per second with balanced power accuracy; in practice only
        // the first one is used.
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(1000);
        mLocationRequest.setFastestInterval(1000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        // Without the fine-location grant no updates are requested, so distances stay based on the
        // previous fix or on 0,0.
        if (ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);

        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }
}
