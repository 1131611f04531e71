/*
 * Shows, in a scrolling list, the locally stored patients that match a lookup passed in the
 * launching Intent. prepareList reads the kind of search and its values from the Intent extras and
 * narrows the Realm patient records. It keeps two independent copies of the result: responseList
 * holds the full set and arrSearlist holds the rows on screen. The adapter is bound to
 * arrSearlist, and filter refills that same list from responseList by name text whenever the
 * search view's query changes.
 */
package com.app.tbmukt.activities.form;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.tbmukt.R;
import com.app.tbmukt.adapter.PatientSearchListAdapter;
import com.app.tbmukt.component.SpacesItemDecoration;
import com.app.tbmukt.enums.AccessUpToDesignation;
import com.app.tbmukt.parent.ParentActivity;
import com.app.tbmukt.realmbean.RealmPatient;
import com.app.tbmukt.realmbean.RealmUser;
import com.app.tbmukt.util.SharedPreference;
import com.app.tbmukt.util.Utility;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PatientSearchListActivity extends ParentActivity {
    private PatientSearchListAdapter adapter;
    /**
     * Full query result; filter reads from it but never modifies it.
     */
    private List<RealmPatient> responseList=new ArrayList<RealmPatient>();
    /**
     * Rows currently shown; the adapter holds this exact list object, so once the adapter exists
     * it is cleared and refilled in place, never reassigned.
     */
    private List<RealmPatient> arrSearlist=new ArrayList<RealmPatient>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_dialog);
        Utility.firebaseLogEvent("/HeathCardInformationList","/HeathCardInformationList","/HeathCardInformationList");

        setHeader();
        TextView textDialog=(TextView)findViewById(R.id.text_dialog);
        textDialog.setText(getString(R.string.patient_info_list));
        SearchView searchView =(SearchView) findViewById(R.id.searchView);
        // The search view is hidden, but its query listener is still attached below.
        searchView.setVisibility(View.GONE);
        // Must run before the adapter is built, because it replaces both list fields with new
        // objects deserialized from JSON.
        prepareList();
        RecyclerView recyclerView = (RecyclerView)findViewById(R.id.dialog_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new SpacesItemDecoration(16));
        // Built after prepareList so the adapter receives the list object that prepareList
        // assigned; building it earlier would leave it holding the emptied original list.
        adapter=new PatientSearchListAdapter(this, arrSearlist, "patientSearchIds");
        recyclerView.setAdapter(adapter);
        // Passing responseList after prepareList gives the listener the final full result rather
        // than the discarded initial list.
        setupSearchView(searchView,responseList);
    }

    private void setupSearchView(SearchView searchView, final List<RealmPatient> list){
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchableInfo searchableInfo = searchManager.getSearchableInfo(getComponentName());
        if(searchView!=null){
            searchView.setSearchableInfo(searchableInfo);
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Returning false leaves submit handling to the SearchView's default
                    // behaviour.
                    return false;
                }
                @Override
                public boolean onQueryTextChange(String newText) {
                    filter(newText, list);
                    return false;
                }
            });
        }
    }

    private void filter(String text, List<RealmPatient> list) {
        if(arrSearlist!=null&&list!=null){
            // Both the query and each name are lower-cased with the same locale, so typing "RAM"
            // matches a name such as "Ramesh".
            text = text.toLowerCase(Locale.getDefault());
            arrSearlist.clear();
            // An empty query, for example after clearing the box, restores every row from the full
            // list.
            if (text.length() == 0) {
                arrSearlist.addAll(list);
            }
            else
            {
                for(RealmPatient patient : list) {
                    // Substring match on the lower-cased name; patients whose name is null are
                    // skipped rather than causing an error.
                    if(patient.getName()!=null&&patient.getName().toLowerCase(Locale.getDefault()).contains(text)){
                        arrSearlist.add(patient);
                    }
                }
            }
        }
        // The adapter is refreshed even when the lists were null and nothing changed.
        adapter.notifyDataSetChanged();
    }

    private void prepareList() {
        if(responseList==null)
        {
            responseList=new ArrayList<>();
        }
        responseList.clear();
        if(arrSearlist==null)
        {
            arrSearlist=new ArrayList<>();
        }
        arrSearlist.clear();
        Intent intent = getIntent();
        if (intent != null){
            String postDataKey = intent.getStringExtra("key");
            String value = intent.getStringExtra("value");
            String districtId = intent.getStringExtra("districtId");
            String villageId = intent.getStringExtra("villageId");
            String blockId = intent.getStringExtra("blockId");
            String json=null;
            // The Realm instance is closed in the finally block, so only detached copies of the
            // results may outlive this method.
            Realm realm= Realm.getDefaultInstance();
            try{
                RealmResults<RealmPatient> patients= realm.where(RealmPatient.class).findAll();
                if(patients!=null){
                    // Mobile and Aadhar searches are exact matches on the given value.
                    if(postDataKey.equals("mobile")){
                        patients=patients.where().equalTo("mobile", value).findAll();
                    }
                    else if(postDataKey.equals("aadharId")){
                        patients=patients.where().equalTo("aadharId", value).findAll();
                    }
                    else if(postDataKey.equals("nikshayId")){
                        // An empty Nikshay ID yields no result at all, and no toast, because
                        // patients becomes null.
                        if(Utility.isValidString(value)) {
                            patients = patients.where().equalTo("nikshayId", value).findAll();
                        }
                        else{
                            patients=null;
                        }
                    }else if(postDataKey.equals("AdvancedSearch")){
                        // Each advanced-search filter narrows the previous result. For value
                        // "ram", villageId "minus_one", districtId "5" and blockId null, only the
                        // name filter and the district filter are applied.
                        patients=patients.where().findAll();
                        if(Utility.isValidString(value)) {
                            // First, last and middle names match ignoring case.
                            patients=patients.where().contains("firstName",value, Case.INSENSITIVE)
                                    .or().contains("lastName",value, Case.INSENSITIVE).or().contains("middleName",value, Case.INSENSITIVE).findAll();
                        }
                        // "minus_one" is treated like a missing value, so that level is not
                        // filtered.
                        if(Utility.isValidString(villageId) && !"minus_one".equals(villageId)) {
                            patients = patients.where().equalTo("villageId", villageId).findAll();
                        }
                        if(Utility.isValidString(districtId) && !"minus_one".equals(districtId)) {
                            patients = patients.where().equalTo("districtId", districtId).findAll();
                        }
                        if(Utility.isValidString(blockId) && !"minus_one".equals(blockId)) {
                            patients = patients.where().equalTo("blockId", blockId).findAll();
                        }
                    }
                    else {
                        // An unrecognised key leaves json null, so both lists stay empty and no
                        // toast is shown.
                        patients=null;
                    }
                    if(patients!=null){
                        // Restrict to patients submitted by the current user for this access level
                        RealmResults<RealmUser> users= realm.where(RealmUser.class).findAll();
                        if(users!=null && users.size()>0) {
                            // Only the first stored user is consulted, and only BLOCK access
                            // limits results to the patients that user submitted.
                            if(AccessUpToDesignation.BLOCK.equalsName(users.get(0).getAccessUpTo())){
                                String userId=SharedPreference.getValue(this, "userId");
                                patients=patients.where().equalTo("submitBy",userId).findAll();
                            }
                        }
                        // One row per Nikshay ID, as the search screen counts them
                        patients = patients.where().distinct("nikshayId").findAll();
                        if(patients!=null && patients.size()>0) {
                            patients = patients.sort("firstName", Sort.ASCENDING);
                            // copyFromRealm detaches the records before serializing, so the data
                            // survives realm.close.
                            json = new Gson().toJson(realm.copyFromRealm(patients));
                        }else{
                            showToastMessage(getString(R.string.no_data));
                        }
                    }
                }
            }catch (Exception e) {
                // Any exception is passed to the shared handler and the lists remain empty.
                Utility.catchException(e);
            }
            finally {
                realm.close();
            }
            if(Utility.isValidString(json)) {
                // The JSON is deserialized twice to get two separate lists, so clearing
                // arrSearlist in filter leaves responseList intact.
                responseList = new Gson().fromJson(json, new TypeToken<ArrayList<RealmPatient>>() {
                }.getType());
                arrSearlist = new Gson().fromJson(json, new TypeToken<ArrayList<RealmPatient>>() {
                }.getType());
            }
        }
    }
}
