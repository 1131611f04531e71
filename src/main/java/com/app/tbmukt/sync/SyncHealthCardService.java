/*
 * Pages health-card data from the web service into the local Realm store, resuming from offsets
 * and progress flags kept in shared preferences. onCreate picks the first unfinished phase. Each
 * fetch method builds a role-scoped paged URL, saves a non-empty page and calls syncNextPage,
 * which adds limit to that phase's offset and requests again. An empty page sets the phase's done
 * flag and moves on: SPO and Admin users fetch villages only, while others fetch patients, then
 * villages, then NCD inputs. Each request is queued only from the previous response, so pages
 * arrive one at a time, and status goes out as broadcasts.
 */
package com.app.tbmukt.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.app.tbmukt.enums.DesignationEnum;
import com.app.tbmukt.realmbean.RealmController;
import com.app.tbmukt.util.SharePrefUtil;
import com.app.tbmukt.util.SharedPreference;
import com.app.tbmukt.util.Utility;
import com.app.tbmukt.webservice.APIClient;
import com.app.tbmukt.webservice.TBAPI;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;

/**
 * A started-only service, since onBind returns null. Its state lives in the offset fields below
 * plus shared-preference flags, and the fields are advanced from OkHttp callback threads as pages
 * arrive.
 */
public class SyncHealthCardService extends Service {

    /**
     * Offset into NCD input records, persisted as "syncSkip" after each non-empty page.
     */
    private long skip = TBAPI.SYNC_SKIP_VALUE;
    /**
     * Step added to every offset in syncNextPage. The URLs send TBAPI.LIMIT_VALUE as the page
     * size, so both must stay equal for pages to neither overlap nor leave gaps.
     */
    private long limit = TBAPI.LIMIT_VALUE;
    /**
     * Offset into patient records, persisted as "syncPatientSkip".
     */
    private long skipPatient = TBAPI.SYNC_SKIP_VALUE;
    /**
     * Offset into village records, persisted as "syncVillageSkip". getVillageResponse also reads
     * it directly when a filter id is present.
     */
    private long skipVillage = TBAPI.SYNC_SKIP_VALUE;
    /**
     * Error text carried in the "syncError" extra when a request fails or returns a non-success
     * status.
     */
    private static final String PLEASE_CHECK_INTERNET = "Please check internet connection.";

    @Override
    public void onCreate() {
        // Restores the offset of the last saved page of each kind, so a restarted service resumes
        // paging instead of starting over.
        skip = SharedPreference.getLongValue(this, "syncSkip");
        skipPatient = SharedPreference.getLongValue(this, "syncPatientSkip");
        skipVillage = SharedPreference.getLongValue(this, "syncVillageSkip");

        // A stored 0 is treated as unset and replaced by the starting offset.
        if (skip == 0) {
            skip = TBAPI.SYNC_SKIP_VALUE;
        }
        if (skipPatient == 0) {
            skipPatient = TBAPI.SYNC_SKIP_VALUE;
        }
        if (skipVillage == 0) {
            skipVillage = TBAPI.SYNC_SKIP_VALUE;
        }

        // Once "syncDone" is set there is nothing to fetch, so the service stops at once.
        if (!SharedPreference.getBoolValue(this, "syncDone")) {
            //API services call
            int accessUpto = SharedPreference.getIntValue(this, "accessUpto");
            // SPO and Admin users sync villages only, so only the village flag is checked for
            // them.
            if (DesignationEnum.SPO.ordinal() == (accessUpto) || DesignationEnum.Admin.ordinal() == (accessUpto)) {
                if (!SharedPreference.getBoolValue(this, "syncVillageDone")) {
                    getVillageResponse(skipVillage);
                }
            } else {
                // Other roles resume at the first unfinished phase, in the fixed order patients,
                // villages, NCD inputs.
                if (!SharedPreference.getBoolValue(this, "syncPatient")) {
                    getPatientResponse(skipPatient);
                } else if (!SharedPreference.getBoolValue(this, "syncVillageDone")) {
                    getVillageResponse(skipVillage);
                } else {
                    getNCDInputResponse(skip);
                }
            }

            // Runs right after the request is queued and before any response, telling listeners a
            // sync is in progress. This overload does not stop the service.
            notifyList(false);
        } else {
            stopSelf();
        }
    }


    //API services call
    private void getPatientResponse(final long skip) {
        // Fetches one page of patient records at the given offset, scoped by the user's
        // designation.
        Request request;
        OkHttpClient httpClient = APIClient.getHttpClient();
        String url = TBAPI.WEB_SERVICE_PATIENTS_METHOD;
        String filterId = "";
        int accessUpto = SharedPreference.getIntValue(this, "accessUpto");
        // Admin URLs carry paging directly with no filter. SPO, CMO and block-level roles get a
        // filter prefix and leave paging to the id step below. Any other designation keeps the
        // bare URL with no paging parameters.
        if (accessUpto == DesignationEnum.Admin.ordinal()) {
            url = TBAPI.WEB_SERVICE_PATIENTS_METHOD + "?filter[limit]=" + TBAPI.LIMIT_VALUE + "&filter[skip]=" + skip;
        } else if (accessUpto == DesignationEnum.SPO.ordinal()) {
            filterId = SharedPreference.getValue(this, "userStateId");
            url = TBAPI.WEB_SERVICE_PATIENTS_METHOD + TBAPI.FILTER_STATE_ID;
        } else if (accessUpto == DesignationEnum.CMO.ordinal()) {
            filterId = SharedPreference.getValue(this, "userDistrictId");
            url = TBAPI.WEB_SERVICE_PATIENTS_METHOD + TBAPI.FILTER_DISTRICT_ID;
        } else if (accessUpto == DesignationEnum.ANM_ASHA_MO.ordinal()) {
            filterId = SharedPreference.getValue(this, "userBlockId");
            url = TBAPI.WEB_SERVICE_PATIENTS_METHOD + TBAPI.FILTER_BLOCK_ID;
        } else if (accessUpto == DesignationEnum.BMO.ordinal()) {
            filterId = SharedPreference.getValue(this, "userBlockId");
            url = TBAPI.WEB_SERVICE_PATIENTS_METHOD + TBAPI.FILTER_BLOCK_ID;
        }

        // With a valid filter id, the request is rebuilt as prefix, id, limit and skip. Otherwise
        // the URL from above is sent as is; for example, a block user with no stored block id gets
        // the filter prefix without an id or paging.
        request = APIClient.getRequest(this, url);
        if (Utility.isValidString((filterId))) {
            request = APIClient.getRequest(this, url + filterId + "&filter[limit]=" + TBAPI.LIMIT_VALUE + "&filter[skip]=" + skip);
        }
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure broadcasts the error and stops the service. The stored offsets
                // stay as they were, so a later start resumes from this point.
                notifyList(false, PLEASE_CHECK_INTERNET);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (response != null && response.isSuccessful()) {
                        String responseObj = response.body().string();
                        JSONArray responseArray = new JSONArray(responseObj);
                        // An empty array means the previous page was the last one. Patients are
                        // marked done and villages start straight away, and the return keeps
                        // syncNextPage from also running.
                        if (responseArray.length() == 0) {
                            SharedPreference.saveBoolValue(getApplicationContext(), "syncPatient", true);
                            getVillageResponse(skipVillage);
                            return;
                        } else {
                            notifyList(false);
                            // The offset is saved before the rows are written, so the stored value
                            // names the page just received. For example, with a start of 0 and a
                            // limit of 50, the third page is requested and saved with skip 100.
                            SharedPreference.saveLongValue(getApplicationContext(), "syncPatientSkip", skip);
                            RealmController controller = new RealmController();
                            controller.savePatientResponse(responseObj);
                        }
                    } else {
                        // A non-success status closes the body, then broadcasts the error and
                        // stops the service through the two-argument notifyList.
                        response.close();
                        notifyList(false, PLEASE_CHECK_INTERNET);
                        return;
                    }
                    // Reached only after a non-empty page, so the same phase continues at the next
                    // offset.
                    syncNextPage();
                } catch (Exception e) {
                    // A body or JSON parse failure ends up here. No broadcast is sent and no
                    // further page is requested.
                    Utility.catchException(e);
                }
            }
        });
    }


    /**
     * Uses the same paging and role scoping as getPatientResponse, for NCD input records, which
     * form the last phase for users other than SPO and Admin.
     */
    private void getNCDInputResponse(final long skip) {
        Request request;
        // Builds its own client with a 120-second read timeout instead of the shared APIClient
        // one.
        OkHttpClient client = new OkHttpClient.Builder()
                .readTimeout(120, TimeUnit.SECONDS)
                .build();
        String url = TBAPI.WEB_SERVICE_NCD_RESPONSE;
        String filterId = "";
        int accessUpto = SharedPreference.getIntValue(this, "accessUpto");
        if (accessUpto == DesignationEnum.Admin.ordinal()) {
            url = TBAPI.WEB_SERVICE_NCD_RESPONSE + "?filter[limit]=" + TBAPI.LIMIT_VALUE + "&filter[skip]=" + skip;
        } else if (accessUpto == DesignationEnum.SPO.ordinal()) {
            filterId = SharedPreference.getValue(this, "userStateId");
            url = TBAPI.WEB_SERVICE_NCD_RESPONSE + TBAPI.FILTER_STATE_ID;
        } else if (accessUpto == DesignationEnum.CMO.ordinal()) {
            filterId = SharedPreference.getValue(this, "userDistrictId");
            url = TBAPI.WEB_SERVICE_NCD_RESPONSE + TBAPI.FILTER_DISTRICT_ID;
        } else if (accessUpto == DesignationEnum.ANM_ASHA_MO.ordinal()) {
            filterId = SharedPreference.getValue(this, "userBlockId");
            url = TBAPI.WEB_SERVICE_NCD_RESPONSE + TBAPI.FILTER_BLOCK_ID;
        } else if (accessUpto == DesignationEnum.BMO.ordinal()) {
            filterId = SharedPreference.getValue(this, "userBlockId");
            url = TBAPI.WEB_SERVICE_NCD_RESPONSE + TBAPI.FILTER_BLOCK_ID;
        }

        request = APIClient.getRequest(this, url);
        if (Utility.isValidString((filterId))) {
            request = APIClient.getRequest(this, url + filterId + "&filter[limit]=" + TBAPI.LIMIT_VALUE + "&filter[skip]=" + skip);
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyList(false, PLEASE_CHECK_INTERNET);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (response != null && response.isSuccessful()) {
                        String responseObj = response.body().string();
                        JSONArray responseArray = new JSONArray(responseObj);
                        // An empty page finishes the whole sync: it sets "syncDone", records the
                        // sync date and broadcasts completion. syncNextPage then runs, sees
                        // syncDone and stops the service.
                        if (responseArray.length() == 0) {
                            SharedPreference.saveBoolValue(getApplicationContext(), "syncDone", true);
                            SharePrefUtil.saveFormLastSyncDate(SyncHealthCardService.this);
                            notifyList(true);
                        } else {
                            notifyList(false);
                            // Saves the offset of the page just received, which onCreate uses to
                            // resume.
                            SharedPreference.saveLongValue(getApplicationContext(), "syncSkip", skip);
                            RealmController controller = new RealmController();
                            controller.saveNCDInputResponse(responseObj);
                        }
                    } else {
                        response.close();
                        notifyList(false, PLEASE_CHECK_INTERNET);
                        return;
                    }
                    syncNextPage();
                } catch (Exception e) {
                    Utility.catchException(e);
                }
            }
        });
    }


    /**
     * Village phase. It is the only phase for SPO and Admin users and the middle one for everyone
     * else.
     */
    private void getVillageResponse(final long skip) {
        Request request;
        OkHttpClient httpClient = APIClient.getHttpClient();
        String url = TBAPI.WEB_SERVICE_VILLAGE_METHOD;
        String filterId = "";
        request = APIClient.getRequest(this, TBAPI.WEB_SERVICE_VILLAGE_METHOD);
        int accessUpto = SharedPreference.getIntValue(this, "accessUpto");
        if (accessUpto == DesignationEnum.Admin.ordinal()) {
            url = TBAPI.WEB_SERVICE_VILLAGE_METHOD + "?filter[limit]=" + TBAPI.LIMIT_VALUE + "&filter[skip]=" + skip;
        } else if (accessUpto == DesignationEnum.SPO.ordinal()) {
            filterId = SharedPreference.getValue(this, "userStateId");
            url = TBAPI.WEB_SERVICE_VILLAGE_METHOD + TBAPI.FILTER_STATE_ID;
        } else if (accessUpto == DesignationEnum.CMO.ordinal()) {
            filterId = SharedPreference.getValue(this, "userDistrictId");
            url = TBAPI.WEB_SERVICE_VILLAGE_METHOD + TBAPI.FILTER_DISTRICT_ID;
        } else if (accessUpto == DesignationEnum.BMO.ordinal()) {
            filterId = SharedPreference.getValue(this, "userBlockId");
            url = TBAPI.WEB_SERVICE_VILLAGE_METHOD + TBAPI.FILTER_BLOCK_ID;
        } else if (accessUpto == DesignationEnum.ANM_ASHA_MO.ordinal()) {
            filterId = SharedPreference.getValue(this, "userBlockId");
            url = TBAPI.WEB_SERVICE_VILLAGE_METHOD + TBAPI.FILTER_BLOCK_ID;
        }

        request = APIClient.getRequest(this, url);
        if (Utility.isValidString((filterId))) {
            // The filtered request reads the skipVillage field rather than the skip parameter.
            // Every caller passes that field, so both hold the same value.
            request = APIClient.getRequest(this, url + filterId + "&filter[limit]=" + TBAPI.LIMIT_VALUE + "&filter[skip]=" + skipVillage);
        }
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyList(false, PLEASE_CHECK_INTERNET);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (response != null && response.isSuccessful()) {
                        String responseObj = response.body().string();
                        JSONArray responseArray = new JSONArray(responseObj);
                        // An empty page marks villages done. SPO and Admin users are then
                        // finished, while other roles go on to NCD inputs from the restored
                        // "syncSkip" offset.
                        if (responseArray.length() == 0) {
                            SharedPreference.saveBoolValue(getApplicationContext(), "syncVillageDone", true);
                            int accessUpto = SharedPreference.getIntValue(SyncHealthCardService.this, "accessUpto");
                            if (DesignationEnum.SPO.ordinal() == (accessUpto) || DesignationEnum.Admin.ordinal() == (accessUpto)) {
                                SharedPreference.saveBoolValue(getApplicationContext(), "syncDone", true);
                                // There is no return after this, so syncNextPage runs next, finds
                                // villages done and stops the service.
                                notifyList(true);
                            } else {
                                // The return keeps syncNextPage from running, since the NCD
                                // request is already queued.
                                getNCDInputResponse(SyncHealthCardService.this.skip);
                                return;
                            }
                        } else {
                            notifyList(false);
                            // Saves the offset of the page just received before its rows are
                            // stored.
                            SharedPreference.saveLongValue(getApplicationContext(), "syncVillageSkip", skip);
                            RealmController controller = new RealmController();
                            controller.saveVillageResponse(responseObj);
                        }
                    } else {
                        response.close();
                        notifyList(false, PLEASE_CHECK_INTERNET);
                        return;
                    }
                    syncNextPage();
                } catch (Exception e) {
                    Utility.catchException(e);
                }
            }
        });
    }

    /**
     * Error variant: broadcasts the status with the message and stops the service, which ends the
     * page chain.
     */
    private void notifyList(boolean isSyncDone, String syncErrorMessage) {
        // setAction replaces the action given to the constructor, so receivers must filter on
        // "syncFormResponse".
        Intent intent = new Intent("notifyIndicators");
        intent.setAction("syncFormResponse");
        intent.putExtra("syncDone", isSyncDone);
        intent.putExtra("syncError", syncErrorMessage);
        sendBroadcast(intent);
        stopSelf();
    }

    /**
     * Progress variant: broadcasts only the done flag and leaves the service running for the next
     * page.
     */
    private void notifyList(boolean isSyncDone) {
        Intent intent = new Intent("notifyIndicators");
        intent.setAction("syncFormResponse");
        intent.putExtra("syncDone", isSyncDone);
        sendBroadcast(intent);
    }

    /**
     * Picks the next page from the done flags, checked in the same order as onCreate, then adds
     * limit to that phase's offset and requests it. For example, with patients not done,
     * skipPatient at 100 and limit at 50, it requests offset 150.
     */
    private void syncNextPage() {
        // A logged-out user ends the chain without any broadcast.
        if (SharedPreference.getBoolValue(this, "isLogin")) {
            int accessUpto = SharedPreference.getIntValue(this, "accessUpto");
            if (DesignationEnum.SPO.ordinal() == (accessUpto) || DesignationEnum.Admin.ordinal() == (accessUpto)) {
                if (!SharedPreference.getBoolValue(this, "syncVillageDone")) {
                    skipVillage += limit;
                    getVillageResponse(skipVillage);
                } else {
                    // Reached after a final empty page has set the flags, so completion is
                    // broadcast and the service stops.
                    notifyList(true);
                    stopSelf();
                }
            } else {
                if (!SharedPreference.getBoolValue(this, "syncPatient")) {
                    skipPatient += limit;
                    getPatientResponse(skipPatient);
                } else if (!SharedPreference.getBoolValue(this, "syncVillageDone")) {
                    skipVillage += limit;
                    getVillageResponse(skipVillage);
                } else if (!SharedPreference.getBoolValue(this, "syncDone")) {
                    skip += limit;
                    getNCDInputResponse(skip);
                } else {
                    notifyList(true);
                    stopSelf();
                }
            }
        } else {
            stopSelf();
        }
    }

    @Override
    public void onDestroy() {
        stopSelf();
        super.onDestroy();
    }

    /**
     * Binding is not supported, so the service runs only when started.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
