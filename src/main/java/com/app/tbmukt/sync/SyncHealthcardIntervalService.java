/*
 * Uploads locally stored patient and NCD form records to the server in a fixed chain of
 * asynchronous steps, then fetches questions and reports the result by broadcast. The order is new
 * patients, edited patients, new NCD forms, edited NCD forms, questions, then completion. Each
 * prepare step reads Realm and builds a JSON array, then either posts it or skips straight to the
 * next step when the array is empty. Each successful reply is stored through RealmController
 * before the next step runs. A shared-preference background-sync flag is set when a run starts and
 * cleared on completion or failure.
 */
package com.app.tbmukt.sync;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.app.tbmukt.R;
import com.app.tbmukt.realmbean.RealmController;
import com.app.tbmukt.realmbean.RealmNCDInputForm;
import com.app.tbmukt.realmbean.RealmPatient;
import com.app.tbmukt.util.SharePrefUtil;
import com.app.tbmukt.util.SharedPreference;
import com.app.tbmukt.util.Utility;
import com.app.tbmukt.webservice.APIClient;
import com.app.tbmukt.webservice.TBAPI;
import com.google.gson.Gson;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Not bindable; onStartCommand can run again while an earlier chain is still in flight, and the
 * background-sync flag keeps a second chain from starting then.
 */
public class SyncHealthcardIntervalService extends Service {

    /**
     * Channel id used both to create the silent channel and to build the foreground notification,
     * so the two always match.
     */
    public static final String PRIMARY_NOTIF_CHANNEL = "NEWTBAPP_ATION_CHANNEL";
    /**
     * Notification id passed to startForeground; Android rejects an id of 0, so it must stay
     * non-zero.
     */
    public static final int PRIMARY_FOREGROUND_NOTIF_SERVICE_ID = 9090;
    private Context context;
    /**
     * Action used for every status broadcast; a non-empty "action" extra from the start intent
     * replaces this default, letting the starter choose which receivers hear the result.
     */
    private String action = "syncData";

    @Override
    public void onCreate() {
        super.onCreate();
        // Kept as the Context for the preference and broadcast helpers, including calls made later
        // from OkHttp callback threads.
        context = this;
        // On Android O and later a channel must exist before a notification is posted on it, so
        // the channel is created first and the service is then promoted to foreground for the
        // length of the sync.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotification();
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, PRIMARY_NOTIF_CHANNEL)
                    .setSmallIcon(R.mipmap.app_icon)
                    .setPriority(NotificationCompat.PRIORITY_MIN)
                    .setContentText("Syncing now...");
            Notification notification = notificationBuilder.build();
            startForeground(PRIMARY_FOREGROUND_NOTIF_SERVICE_ID, notification);
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void createNotification(){
        // Channel determines the behaviour of the notification.
        // In this case, the importance for the notification is set to 'None', which
        // lowers the priority of the notification so that it may not show up at all.
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel = new NotificationChannel(PRIMARY_NOTIF_CHANNEL, "default", NotificationManager.IMPORTANCE_NONE);
        channel.setLightColor(Color.TRANSPARENT);
        channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
        notificationManager.createNotificationChannel(channel);
    }

    /**
     * True when the user is not logged in, which makes onStartCommand abort the run with a
     * "logout" message.
     */
    private boolean stopSyncService(){
        return !SharePrefUtil.getISLOGIN(context);
    }

    /**
     * Common failure path for every step: it logs through Utility and clears both in-progress
     * flags so a later start can run again. It then broadcasts a failure carrying the network
     * error text and stops the service. It is reached from OkHttp callback threads as well as from
     * the prepare steps.
     */
    private void catchException(Exception e){
        Utility.catchException(e);
        SharedPreference.saveBoolValue(context, "syncInProcess", false);
        SharePrefUtil.saveBackgroundSyncDone(context, false);
        notifyList(false, getString(R.string.no_network_error));
    }

    /**
     * The action given to the constructor is overwritten by setAction, so receivers see the action
     * field's value; the service stops after sending.
     */
    private void notifyList(boolean status, String msg){
        Intent in = new Intent("notifyIndicators");
        in.setAction(action);
        in.putExtra("syncCompleted", status);
        in.putExtra("syncError", msg);
        sendBroadcast(in);
        stopSync();
    }

    /**
     * Success end of the chain: it records the last sync time and clears the background-sync flag
     * so the next start can run a new chain. The broadcast carries syncCompleted true and no error
     * extra.
     */
    private void notifySyncCompleted(){
        SharePrefUtil.saveLastSyncDate(context);
        SharePrefUtil.saveBackgroundSyncDone(context, false);
        Intent in = new Intent("notifyIndicators");
        in.setAction(action);
        in.putExtra("syncCompleted", true);
        sendBroadcast(in);
        stopSync();
    }

    /**
     * stopForeground(true) also removes the notification posted in onCreate before the service
     * stops itself.
     */
    private void stopSync(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(true);
            stopSelf();
        }else{
            stopSelf();
        }
    }

    @Override
    public void onDestroy() {
        stopSelf();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only a non-empty extra replaces the action; a null intent, as on a system restart, keeps
        // the previous or default value.
        if(intent != null && Utility.isValidString(intent.getStringExtra("action"))){
            action = intent.getStringExtra("action");
        }
        if (stopSyncService()) {
            notifyList(false, "logout");
        }else{
            // When this flag is already true and the network is up, this start does nothing and
            // leaves the earlier run to finish.
            boolean isSync = SharePrefUtil.getBackgroundSyncDone(context);
            if (Utility.isNetworkAvailable(context)) {
                if(!isSync){
                    // Set before the first request so overlapping starts skip the chain until
                    // completion or failure clears it.
                    SharePrefUtil.saveBackgroundSyncDone(context, true);
                    prepareSyncPatientRequest();
                }
            } else {
                // Without network the flag is cleared, and the failure broadcast also stops the
                // service.
                SharePrefUtil.saveBackgroundSyncDone(context, false);
                notifyList(false, getString(R.string.no_network));
            }
        }
        // Returns the base Service class's default start mode.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * First step: collects patients with isSync false. Example: with three such patients the array
     * holds three objects and one POST is sent; with none, the chain moves directly to the
     * edited-patient step.
     */
    private void prepareSyncPatientRequest(){
        Realm realm = Realm.getDefaultInstance();
        JSONArray array = new JSONArray();
        try {
            RealmResults<RealmPatient> results = realm.where(RealmPatient.class).equalTo("isSync", false).findAll();
            if(results != null && results.size() > 0){
                for(RealmPatient realmPatient : results){
                    if(realmPatient != null){
                        Gson gson = new Gson();
                        // copyFromRealm gives an unmanaged copy, so Gson serializes plain field
                        // values; the id field is dropped for these new records, while the update
                        // step keeps it.
                        String json = gson.toJson(realm.copyFromRealm(realmPatient));
                        if(Utility.isValidString(json)){
                            JSONObject obj = new JSONObject(json);
                            obj.remove("id");
                            JSONObject removeObjJson = Utility.removeFields(obj);
                            array.put(Utility.formatDateRequest(context, removeObjJson));
                        }
                    }
                }
            }
        }catch (Exception e){
            // A read or JSON error ends the run through catchException and returns before any
            // request; the finally block still closes the Realm.
            catchException(e);
            return;
        }finally {
            // The Realm is closed before any request; the array holds only values built from
            // detached copies, so nothing later depends on this instance.
            if(realm != null){
                realm.close();
            }
        }
        if(array.length() > 0){
            syncPatientsServer(array);
        }else{
            prepareUpdatePatientRequest();
        }
    }

    /**
     * On success the reply is stored with false and the chain continues to the edited-patient
     * step; a non-success status is wrapped in an IOException and sent to catchException.
     */
    private void syncPatientsServer(JSONArray array){
        OkHttpClient httpClient = APIClient.getHttpClient();
        if(httpClient != null){
            RequestBody body = RequestBody.create(TBAPI.JSON, array.toString());
            httpClient.newCall(APIClient.getPostRequest(context, TBAPI.WEB_SERVICE_ADD_PATIENT_METHOD, body)).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    catchException(e);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        if(response != null && response.isSuccessful()){
                            String jsonData = response.body().string();
                            if(jsonData != null){
                                RealmController controller = new RealmController();
                                controller.saveSyncPatientResponse(jsonData, false);
                            }
                            prepareUpdatePatientRequest();
                        }else{
                            // Closed before failing so the connection held by the unread body is
                            // released.
                            response.close();
                            catchException(new IOException(response.toString()));
                        }
                    }catch (Exception e){
                        catchException(e);
                    }
                }
            });
        }
    }

    /**
     * Second step: selects patients already uploaded (isSync true) that still carry unsent edits
     * (isUpdate false).
     */
    private void prepareUpdatePatientRequest(){
        Realm realm = Realm.getDefaultInstance();
        JSONArray array = new JSONArray();
        try {
            RealmResults<RealmPatient> results = realm.where(RealmPatient.class).equalTo("isSync", true)
                    .equalTo("isUpdate", false).findAll();
            if(results != null && results.size() > 0){
                for(RealmPatient realmPatient : results){
                    if(realmPatient != null){
                        Gson gson = new Gson();
                        String json = gson.toJson(realm.copyFromRealm(realmPatient));
                        if(Utility.isValidString(json)){
                            JSONObject obj = new JSONObject(json);
                            JSONObject removeObjJson = Utility.removeFields(obj);
                            array.put(Utility.formatDateRequest(context, removeObjJson));
                        }
                    }
                }
            }
        }catch (Exception e){
            catchException(e);
            return;
        }finally {
            if(realm != null){
                realm.close();
            }
        }
        if(array.length() > 0){
            syncPatientsUpdateServer(array);
        }else{
            Log.d("VruNCDFormReqst", " OK");
            prepareSynchNCDFormRequest();
        }
    }

    /**
     * Posts edited patients and stores the reply with true; the new-NCD-form step starts only
     * inside the non-null body branch.
     */
    private void syncPatientsUpdateServer(JSONArray array) {
        OkHttpClient httpClient = APIClient.getHttpClient();
        if(httpClient != null){
            RequestBody body = RequestBody.create(TBAPI.JSON, array.toString());
            httpClient.newCall(APIClient.getPostRequest(context, TBAPI.WEB_SERVICE_POST_PATIENTS_UPDATE_ALL, body)).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    catchException(e);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        if(response != null && response.isSuccessful()){
                            String jsonData = response.body().string();
                            if(jsonData  != null){
                                RealmController controller = new RealmController();
                                controller.saveSyncPatientResponse(jsonData, true);
                                prepareSynchNCDFormRequest();
                            }
                        }else{
                            response.close();
                            catchException(new IOException(response.toString()));
                        }
                    }catch (Exception e){
                        catchException(e);
                    }
                }
            });
        }
    }

    /**
     * Third step: NCD input forms with isSync false, built like new patients with the id removed;
     * an empty result skips to the NCD update step.
     */
    private void prepareSynchNCDFormRequest(){
        Realm realm = Realm.getDefaultInstance();
        JSONArray array = new JSONArray();
        try {
            RealmResults<RealmNCDInputForm> results = realm.where(RealmNCDInputForm.class).equalTo("isSync", false).findAll();
            if(results != null && results.size() > 0){
                for(RealmNCDInputForm realmForm : results){
                    if(realmForm != null){
                        Gson gson = new Gson();
                        String json = gson.toJson(realm.copyFromRealm(realmForm));
                        if(Utility.isValidString(json)){
                            JSONObject obj = new JSONObject(json);
                            obj.remove("id");
                            JSONObject removeObjJson = Utility.removeFields(obj);
                            array.put(Utility.formatDateRequest(context, removeObjJson));
                        }
                    }
                }
            }
        }catch (Exception e){
            catchException(e);
            return;
        }finally {
            if(realm != null){
                realm.close();
            }
        }
        if(array.length() > 0){
            syncNCDInputFormsServer(array);
        }else{
            Log.d("VruNCDUpdateReqst", " OK");
            syncUpNCDUpdateRequest();
        }
    }

    /**
     * Posts new NCD forms, stores the reply with false, then continues to the NCD update step.
     */
    private void syncNCDInputFormsServer(JSONArray array){
        OkHttpClient httpClient = APIClient.getHttpClient();
        if(httpClient != null){
            RequestBody body = RequestBody.create(TBAPI.JSON, array.toString());
            httpClient.newCall(APIClient.getPostRequest(context, TBAPI.WEB_SERVICE_NCD_RESPONSE, body)).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    catchException(e);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        if(response != null && response.isSuccessful()){
                            String jsonData = response.body().string();
                            RealmController controller = new RealmController();
                            controller.saveSyncNCDInputResponse(jsonData, false);
                            syncUpNCDUpdateRequest();
                        }else{
                            response.close();
                            catchException(new IOException(response.toString()));
                        }
                    }catch (Exception e){
                        catchException(e);
                    }
                }
            });
        }
    }

    /**
     * Fourth step: selects forms by isUpdate false alone, with no isSync filter; an empty result
     * moves on to downloading questions.
     */
    private void syncUpNCDUpdateRequest(){
        Realm realm = Realm.getDefaultInstance();
        JSONArray array = new JSONArray();
        JSONArray updateArray = new JSONArray();
        try {
            RealmResults<RealmNCDInputForm> results = realm.where(RealmNCDInputForm.class).equalTo("isUpdate", false).findAll();
            if(results != null && results.size() > 0){
                for(RealmNCDInputForm realmForm : results){
                    if(realmForm != null){
                        Gson gson = new Gson();
                        String json = gson.toJson(realm.copyFromRealm(realmForm));
                        if(Utility.isValidString(json)){
                            JSONObject obj = new JSONObject(json);
                            JSONObject removeObjJson = Utility.removeFields(obj);
                            array.put(Utility.formatDateRequest(context, removeObjJson));
                        }
                    }
                }
            }
        }catch (Exception e){
            catchException(e);
            return;
        }finally {
            if(realm != null){
                realm.close();
            }
        }
        if(array.length() > 0){
            syncUpdateNCDFormsServer(array, updateArray);
        }else{
            Log.d("VruDownPatients", " OK");
            syncQuestions();
        }
    }

    /**
     * Fetches the question list with a GET, stores it through saveQuestionResponse, then finishes
     * the run.
     */
    private void syncQuestions(){
        OkHttpClient httpClient = APIClient.getHttpClient();
        if(httpClient != null){
            httpClient.newCall(APIClient.getRequest(context, TBAPI.WEB_SERVICE_QUESTIONS_METHOD)).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    catchException(e);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        if(response != null && response.isSuccessful()){
                            String jsonData = response.body().string();
                            RealmController controller = new RealmController();
                            controller.saveQuestionResponse(context, jsonData);
                            syncDownPatients();
                        }else{
                            response.close();
                            catchException(new IOException(response.toString()));
                        }
                    }catch (Exception e){
                        catchException(e);
                    }
                }
            });
        }
    }

    /**
     * Only completes the run; no download is made here.
     */
    private void syncDownPatients(){
        notifySyncCompleted();
    }

    /**
     * Stores the reply with true and on success goes straight to completion, so questions are
     * fetched only in runs where no NCD updates were posted.
     */
    private void syncUpdateNCDFormsServer(JSONArray array, JSONArray updateArray) {
        OkHttpClient httpClient = APIClient.getHttpClient();
        if(httpClient != null){
            RequestBody body = RequestBody.create(TBAPI.JSON, array.toString());
            httpClient.newCall(APIClient.getPostRequest(context, TBAPI.WEB_SERVICE_POST_NCD_INPUT_UPDATE_ALL, body)).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    catchException(e);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        if(response != null && response.isSuccessful()){
                            String jsonData = response.body().string();
                            RealmController controller = new RealmController();
                            controller.saveSyncNCDInputResponse(jsonData, true);
                            Log.d("VruNCD", "done");
                            syncDownPatients();
                        }else{
                            response.close();
                            catchException(new IOException(response.toString()));
                        }
                    }catch (Exception e){
                        catchException(e);
                    }
                }
            });
        }
    }

}
