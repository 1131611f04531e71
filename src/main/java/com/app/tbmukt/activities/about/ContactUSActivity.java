/*
 * Lists contact officers stored in the local Realm database, sorted by district, with name,
 * designation and district in English or Hindi according to the stored "language" preference. Two
 * lists are kept: contactUses holds every loaded contact, and contactUsList is the subset the
 * adapter shows. Typing in the search view refills contactUsList from contactUses. A
 * pull-to-refresh fetches the list from the web service, stores it through RealmController, and
 * then, whether the request fails or succeeds, stops the spinner and rebuilds both lists from
 * Realm on the UI thread. Row actions come back through IContactUs to open the dialer or an email
 * chooser.
 */
package com.app.tbmukt.activities.about;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.SearchView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.tbmukt.R;
import com.app.tbmukt.adapter.ContactListAdapter;
import com.app.tbmukt.bean.ContactUs;
import com.app.tbmukt.realmbean.RealmContactUs;
import com.app.tbmukt.realmbean.RealmController;
import com.app.tbmukt.util.IContactUs;
import com.app.tbmukt.util.LanguageEnum;
import com.app.tbmukt.util.SharedPreference;
import com.app.tbmukt.util.Utility;
import com.app.tbmukt.webservice.APIClient;
import com.app.tbmukt.webservice.TBAPI;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class ContactUSActivity extends AppCompatActivity implements IContactUs{

    /**
     * Holds every loaded contact and is the search source. setupSearchView keeps this exact
     * object, so prepareList must clear and refill it in place; replacing it would leave the
     * filter searching stale data.
     */
    private List<ContactUs> contactUses = new ArrayList<>();
    private ContactListAdapter adapter;
    private SearchView searchView;
    /**
     * Handed to the adapter in onCreate, so it is always changed in place and the adapter is
     * notified afterwards.
     */
    private List<ContactUs> contactUsList = new ArrayList<>();
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_facility_contact_list);

        // Runs before the adapter exists, so the notify step inside prepareList is skipped; the
        // filled list is then passed to the new adapter.
        prepareList();

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);

        adapter = new ContactListAdapter(this, contactUsList, this);
        recyclerView.setAdapter(adapter);

        searchView = (SearchView) this.findViewById(R.id.searchView);
        searchView.setVisibility(View.VISIBLE);
        searchView.setQueryHint(getString(R.string.name));

        setupSearchView(searchView, contactUses);
        setHeader();

        // SwipeRefreshLayout
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Keeps the spinner showing until showList turns it off after the request
                // completes.
                swipeRefreshLayout.setRefreshing(true);

                getContactUsResponse();
            }
        });
    }

    private void getContactUsResponse() {
        // OkHttp runs this callback off the UI thread, so both outcomes switch to the UI thread
        // with runOnUiThread before touching views.
        APIClient.getHttpClient().newCall(APIClient.getRequest(this, TBAPI.WEB_SERVICE_CONTACT_US)).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On a network failure nothing is stored; the spinner stops and the list is
                // rebuilt from whatever Realm already holds.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        showList();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // Only a successful response is saved. Its body can be read once, as a whole
                    // string, and is passed to RealmController for storage; a response without
                    // success just skips the save.
                    if (response != null && response.isSuccessful()) {
                        String contactListResponse = response.body().string();
                        new RealmController().saveContactUsListResponse(ContactUSActivity.this, contactListResponse);
                    }
                }catch (Exception e){
                    Utility.catchException(e);
                } finally {
                    // Closing in finally releases the connection whether or not the body was read
                    // or the save failed.
                    response.close();
                    // Whatever the answer, the spinner stops and the stored list is shown again
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            showList();
                        }
                    });
                }
            }
        });
    }

    private void showList() {
        swipeRefreshLayout.setRefreshing(false);
        prepareList();
    }

    public void setHeader(){
        if(getSupportActionBar() != null){
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.mipmap.back); getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.app_name));
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowCustomEnabled(true);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow goes through onBackPressed, which only finishes this activity.
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    private void prepareList() {

        // Both lists are emptied first, so repeated calls, one per refresh, do not duplicate
        // entries.
        if(contactUses == null){
            contactUses = new ArrayList<>();
        }else{
            contactUses.clear();
        }

        if(contactUsList == null){
            contactUsList = new ArrayList<>();
        }else{
            contactUsList.clear();
        }

        // If LanguageEnum.english.equalsName does not match the stored value, the Hindi fields are
        // used, including when the preference was never set.
        String language = SharedPreference.getValue(ContactUSActivity.this, "language");

        // Each contact is copied into a plain ContactUs bean before the instance is closed in
        // finally, because Realm objects cannot be read after their Realm closes.
        Realm mRealm = Realm.getDefaultInstance();
        try {
            // The sort key is the district field in both languages, so Hindi mode keeps the same
            // row order as English.
            RealmResults<RealmContactUs> realmResult = mRealm.where(RealmContactUs.class).findAll().sort("district", Sort.ASCENDING);

            if(realmResult != null){
                if(realmResult.size() > 0){
                    ContactUs contactUs = null;
                    for (RealmContactUs result: realmResult) {
                        contactUs = new ContactUs();

                        if(LanguageEnum.english.equalsName(language)){
                            contactUs.setName(result.getOfficerNameInEnglish());
                            contactUs.setDesignation(result.getDesignationInEnglish());
                            contactUs.setDistrict(result.getDistrict());
                        }else{
                            contactUs.setName(result.getOfficerNameInHindi());
                            contactUs.setDesignation(result.getDesignationInHindi());
                            contactUs.setDistrict(result.getDistrictInHindi());
                        }

                        contactUs.setEmailId(result.getEmailId());
                        contactUs.setContactNumber(result.getContactNumber());
                        contactUs.setLandlineMobile(result.getLandlineMobile());
                        contactUs.setId(result.getId());

                        // The same bean goes into both lists, so a filtered view shows the same
                        // objects as the full list.
                        contactUses.add(contactUs);
                        contactUsList.add(contactUs);
                    }
                }
            }
        }catch (Exception e){
            Utility.catchException(e);
        }finally {
            mRealm.close();
        }


        // Null only during the first call from onCreate.
        if (null != adapter) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The list is filtered on every keystroke. Submit returns false, so the search view's default
     * submit handling still runs.
     */
    private void setupSearchView(SearchView searchView, final List<ContactUs> responseList) {
        SearchManager searchManager = (SearchManager)getSystemService(Context.SEARCH_SERVICE);
        SearchableInfo searchableInfo = searchManager.getSearchableInfo(getComponentName());
        if(searchView != null){
            searchView.setSearchableInfo(searchableInfo);
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    filter(newText, responseList);
                    return false;
                }
            });
        }
    }

    private void filter(String text, List<ContactUs> responseList) {
        if(contactUsList != null && responseList != null) {
            // Query and names are lowercased with the default locale for a case-insensitive
            // substring match; "ram" matches "Sri Ram Kumar". An empty query restores the whole
            // list, and any other query leaves out contacts whose name is null.
            text = text.toLowerCase(Locale.getDefault());
            contactUsList.clear();
            if (text.length() == 0) {
                contactUsList.addAll(responseList);
            } else {
                for (ContactUs dto : responseList) {
                    if (dto.getName() != null) {
                        if (dto.getName().toLowerCase(Locale.getDefault()).contains(text)) {
                            contactUsList.add(dto);
                        }
                    }
                }
            }
        }

        adapter.notifyDataSetChanged();
    }

    private void clearSearchView() {
        if(searchView != null){
            searchView.setQuery("",false);
            searchView.clearFocus();
        }
    }

    @Override
    public void dialPhone(String mobile) {

        // ACTION_DIAL opens the dialer with the number filled in and does not place the call;
        // numbers that Utility.isValidString rejects are ignored.
        if(Utility.isValidString(mobile)){
            Intent callIntent = new Intent(Intent.ACTION_DIAL);
            callIntent.setData(Uri.parse("tel:" + mobile));
            startActivity(callIntent);
        }

    }

    @Override
    public void openEmail(String emailId) {
        // ACTION_SENDTO with a mailto: URI is answered only by email apps, and the chooser lets
        // the user pick one.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:" + emailId));
        startActivity(Intent.createChooser(intent, "Send feedback"));
    }
}
