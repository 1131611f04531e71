/*
 * Fetches reference and patient data from a REST backend with asynchronous OkHttp calls, stores
 * each non-empty reply through RealmController, and reports every outcome to one IHttpTask
 * listener. Each public method builds a URL from TBAPI constants, gets the client and a request
 * from APIClient, enqueues the call and returns at once. The callback runs later, off the caller's
 * thread. It reads the body, saves it if Utility.isValidString accepts it, and only then hands it
 * to the listener with the caller's taskId and the HTTP success flag. Login is the only POST and
 * the only call whose reply is not saved here.
 */
package com.app.tbmukt.webservice.webserviceutil;

import android.content.Context;
import android.net.Uri;

import com.app.tbmukt.enums.AccessUpToDesignation;
import com.app.tbmukt.realmbean.RealmController;
import com.app.tbmukt.util.SharePrefUtil;
import com.app.tbmukt.util.Utility;
import com.app.tbmukt.webservice.APIClient;
import com.app.tbmukt.webservice.IHttpTask;
import com.app.tbmukt.webservice.TBAPI;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class TBWebserviceUtil {

    /**
     * Receives every completion. The taskId passed to each method is echoed back unchanged, so one
     * listener can tell apart replies from several requests in flight, such as those tagged with
     * the TaskId constants.
     */
    private IHttpTask iHttpTask;
    /**
     * Used to build requests, to read the stored user settings in getVillages, and by most of the
     * Realm saves. It is kept for the life of this object, so the async callbacks can still use it
     * after the calling method has returned.
     */
    private Context context;

    /**
     * Nothing is sent here; both arguments are only stored and are reused by every later call.
     */
    public TBWebserviceUtil(IHttpTask iHttpTask, Context context) {
        this.iHttpTask = iHttpTask;
        this.context = context;
    }

    /**
     * Posts the given JSON as the request body to the login endpoint. The reply goes straight to
     * the listener without any Realm save, so nothing from login is cached by this class.
     */
    public void userLogin(int taskId, JSONObject jsonObject) {
        OkHttpClient client = APIClient.getHttpClient();
        // TBAPI.JSON supplies the media type, and the whole object is serialised once with
        // toString().
        RequestBody body = RequestBody.create(TBAPI.JSON, jsonObject.toString());
        String url = TBAPI.WEB_SERVICE_LOGIN_METHOD;
        Request request = APIClient.getPostRequest(context, url, body);
        // enqueue returns immediately and the callback later runs on OkHttp's dispatcher thread,
        // so the listener is not invoked on the thread that called this method.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Connection errors, timeouts and cancellations end here. An empty string is
                // passed as the listener's third argument, and no Realm write happens.
                TBWebserviceUtil.this.iHttpTask.onFailure(taskId, e, "");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Stays empty when there is no body, so the fallback call at the end reports ""
                // with success false.
                String data = "";
                if (response != null) {
                    if (response.body() != null) {
                        // isSuccessful is true only for status codes 200 to 299. A 401 with a JSON
                        // error body still delivers that body, but with success false.
                        boolean success = response.isSuccessful();
                        // string() reads the whole body into memory and closes it, and it can be
                        // called only once. That is why the text is kept in data and reused for
                        // both the save and the listener.
                        data = response.body().string();
                        TBWebserviceUtil.this.iHttpTask.onResponse(taskId, data, success);
                        return;
                    }
                }
                // Reached only when no body was available, so a missing body is still reported to
                // the listener, as an unsuccessful call with empty data.
                TBWebserviceUtil.this.iHttpTask.onResponse(taskId, data, false);
            }
        });
    }

    /**
     * Fetches the state list. It calls saveStatesResponse before notifying the listener, so the
     * save has been attempted by the time the listener runs.
     */
    public void getStates(int taskId) {
        OkHttpClient client = APIClient.getHttpClient();
        String url = TBAPI.WEB_SERVICE_STATE_METHOD;
        Request request = APIClient.getRequest(context, url);
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                TBWebserviceUtil.this.iHttpTask.onFailure(taskId, e, "");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String data = "";
                if (response != null) {
                    if (response.body() != null) {
                        data = response.body().string();
                        boolean success = response.isSuccessful();
                        // The save depends only on the text, not on success: a non-2xx reply that
                        // has a body is passed to saveStatesResponse as well.
                        if (Utility.isValidString(data)) {
                            // A new controller is created per reply; this class keeps no Realm
                            // state between calls.
                            RealmController realmController = new RealmController();
                            realmController.saveStatesResponse(context, data);
                        }
                        // Called after the save attempt with the same raw text, so the listener
                        // can parse it again or ignore it.
                        TBWebserviceUtil.this.iHttpTask.onResponse(taskId, data, success);
                        return;
                    }
                }
                TBWebserviceUtil.this.iHttpTask.onResponse(taskId, data, false);
            }
        });
    }

    /**
     * Follows the same flow as getStates for the facility list, stored through
     * saveFacilityResponse.
     */
    public void getFacilities(int taskId) {
        OkHttpClient client = APIClient.getHttpClient();
        String url = TBAPI.WEB_SERVICE_FACILITY_METHOD;
        Request request = APIClient.getRequest(context, url);
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                TBWebserviceUtil.this.iHttpTask.onFailure(taskId, e, "");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String data = "";
                if (response != null) {
                    if (response.body() != null) {
                        data = response.body().string();
                        boolean success = response.isSuccessful();
                        if (Utility.isValidString(data)) {
                            RealmController realmController = new RealmController();
                            realmController.saveFacilityResponse(context, data);
                        }
                        TBWebserviceUtil.this.iHttpTask.onResponse(taskId, data, success);
                        return;
                    }
                }
                TBWebserviceUtil.this.iHttpTask.onResponse(taskId, data, false);
            }
        });
    }

    /**
     * Downloads villages and narrows the request to the user's block when the stored access level
     * matches BLOCK.
     */
    public void getVillages(int taskId) {
        OkHttpClient client = APIClient.getHttpClient();
        // Read from shared preferences on every call, so a change to the stored user takes effect
        // on the next request.
        String userAccessUpto = SharePrefUtil.getUserAccessUpto(context);
        String url;
        // Block-level users only receive the villages of their own block
        if (AccessUpToDesignation.BLOCK.equalsName(userAccessUpto)) {
            // Example: with access level BLOCK and a stored block id of 42, the URL is the village
            // endpoint followed by FILTER_BLOCK_ID and then "42". Any other stored level fetches
            // the plain village endpoint.
            url = TBAPI.WEB_SERVICE_VILLAGE_METHOD + TBAPI.FILTER_BLOCK_ID
                    + SharePrefUtil.getUserBlockId(context);
        } else {
            url = TBAPI.WEB_SERVICE_VILLAGE_METHOD;
        }
        // The request is built only after the URL is chosen, so both branches share the same
        // headers and callback.
        Request request = APIClient.getRequest(context, url);
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                TBWebserviceUtil.this.iHttpTask.onFailure(taskId, e, "");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String data = "";
                if (response != null) {
                    if (response.body() != null) {
                        data = response.body().string();
                        boolean success = response.isSuccessful();
                        if (Utility.isValidString(data)) {
                            RealmController realmController = new RealmController();
                            // Unlike most saves here, this one takes no Context.
                            realmController.saveVillageResponse(data);
                        }
                        TBWebserviceUtil.this.iHttpTask.onResponse(taskId, data, success);
                        return;
                    }
                }
                TBWebserviceUtil.this.iHttpTask.onResponse(taskId, data, false);
            }
        });
    }

    /**
     * Fetches the district list and caches it with saveDistrictResponse before the listener runs.
     */
    public void getDistricts(int taskId) {
        OkHttpClient client = APIClient.getHttpClient();
        String url = TBAPI.WEB_SERVICE_DISTRICT_METHOD;
        Request request = APIClient.getRequest(context, url);
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                TBWebserviceUtil.this.iHttpTask.onFailure(taskId, e, "");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String data = "";
                if (response != null) {
                    if (response.body() != null) {
                        boolean success = response.isSuccessful();
                        data = response.body().string();
                        if (Utility.isValidString(data)) {
                            RealmController realmController = new RealmController();
                            realmController.saveDistrictResponse(context, data);
                        }
                        TBWebserviceUtil.this.iHttpTask.onResponse(taskId, data, success);
                        return;
                    }
                }
                TBWebserviceUtil.this.iHttpTask.onResponse(taskId, data, false);
            }
        });
    }

    /**
     * Fetches the block list and caches it with saveBlockResponse before the listener runs.
     */
    public void getBlocks(int taskId) {
        OkHttpClient client = APIClient.getHttpClient();
        String url = TBAPI.WEB_SERVICE_BLOCK_METHOD;
        Request request = APIClient.getRequest(context, url);
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                TBWebserviceUtil.this.iHttpTask.onFailure(taskId, e, "");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String data = "";
                if (response != null) {
                    if (response.body() != null) {
                        boolean success = response.isSuccessful();
                        data = response.body().string();
                        if (Utility.isValidString(data)) {
                            RealmController realmController = new RealmController();
                            realmController.saveBlockResponse(context, data);
                        }
                        TBWebserviceUtil.this.iHttpTask.onResponse(taskId, data, success);
                        return;
                    }
                }
                TBWebserviceUtil.this.iHttpTask.onResponse(taskId, data, false);
            }
        });
    }

    /**
     * Fetches contact-us entries and stores them through saveContactUsListResponse.
     */
    public void getContact(int taskId) {
        OkHttpClient client = APIClient.getHttpClient();
        String url = TBAPI.WEB_SERVICE_CONTACT_US;
        Request request = APIClient.getRequest(context, url);
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                TBWebserviceUtil.this.iHttpTask.onFailure(taskId, e, "");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String data = "";
                if (response != null) {
                    if (response.body() != null) {
                        boolean success = response.isSuccessful();
                        data = response.body().string();
                        if (Utility.isValidString(data)) {
                            RealmController realmController = new RealmController();
                            realmController.saveContactUsListResponse(context, data);
                        }
                        TBWebserviceUtil.this.iHttpTask.onResponse(taskId, data, success);
                        return;
                    }
                }
                TBWebserviceUtil.this.iHttpTask.onResponse(taskId, data, false);
            }
        });
    }

    /**
     * Fetches form definitions and stores them through saveFormResponse.
     */
    public void getForms(int taskId) {
        OkHttpClient client = APIClient.getHttpClient();
        String url = TBAPI.WEB_SERVICE_FORM_METHOD;
        Request request = APIClient.getRequest(context, url);
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                TBWebserviceUtil.this.iHttpTask.onFailure(taskId, e, "");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String data = "";
                if (response != null) {
                    if (response.body() != null) {
                        boolean success = response.isSuccessful();
                        data = response.body().string();
                        if (Utility.isValidString(data)) {
                            RealmController realmController = new RealmController();
                            realmController.saveFormResponse(context, data);
                        }
                        TBWebserviceUtil.this.iHttpTask.onResponse(taskId, data, success);
                        return;
                    }
                }
                TBWebserviceUtil.this.iHttpTask.onResponse(taskId, data, false);
            }
        });
    }

    /**
     * Fetches the question list and stores it through saveQuestionResponse.
     */
    public void getQuestions(int taskId) {
        OkHttpClient client = APIClient.getHttpClient();
        String url = TBAPI.WEB_SERVICE_QUESTIONS_METHOD;
        Request request = APIClient.getRequest(context, url);
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                TBWebserviceUtil.this.iHttpTask.onFailure(taskId, e, "");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String data = "";
                if (response != null) {
                    if (response.body() != null) {
                        data = response.body().string();
                        boolean success = response.isSuccessful();
                        if (Utility.isValidString(data)) {
                            RealmController realmController = new RealmController();
                            realmController.saveQuestionResponse(context, data);
                        }
                        TBWebserviceUtil.this.iHttpTask.onResponse(taskId, data, success);
                        return;
                    }
                }
                TBWebserviceUtil.this.iHttpTask.onResponse(taskId, data, false);
            }
        });
    }

    /**
     * Fetches patients with no filter. The reply goes to savePatientResponse, the same save used
     * by getIndividualLogin.
     */
    public void getPatient(int taskId) {
        OkHttpClient client = APIClient.getHttpClient();
        String url = TBAPI.WEB_SERVICE_PATIENTS_METHOD;
        Request request = APIClient.getRequest(context, url);
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                TBWebserviceUtil.this.iHttpTask.onFailure(taskId, e, "");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String data = "";
                if (response != null) {
                    if (response.body() != null) {
                        data = response.body().string();
                        boolean success = response.isSuccessful();
                        if (Utility.isValidString(data)) {
                            RealmController realmController = new RealmController();
                            realmController.savePatientResponse(data);
                        }
                        TBWebserviceUtil.this.iHttpTask.onResponse(taskId, data, success);
                        return;
                    }
                }
                TBWebserviceUtil.this.iHttpTask.onResponse(taskId, data, false);
            }
        });
    }

    /**
     * Fetches records from the NCD response endpoint with no filter and stores them through
     * saveNCDInputResponse, the same save used by getQuestionsResponse.
     */
    public void getQuestionResponse(int taskId) {
        OkHttpClient client = APIClient.getHttpClient();
        String url = TBAPI.WEB_SERVICE_NCD_RESPONSE;
        Request request = APIClient.getRequest(context, url);
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                TBWebserviceUtil.this.iHttpTask.onFailure(taskId, e, "");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String data = "";
                if (response != null) {
                    if (response.body() != null) {
                        data = response.body().string();
                        boolean success = response.isSuccessful();
                        if (Utility.isValidString(data)) {
                            RealmController realmController = new RealmController();
                            realmController.saveNCDInputResponse(data);
                        }
                        TBWebserviceUtil.this.iHttpTask.onResponse(taskId, data, success);
                        return;
                    }
                }
                TBWebserviceUtil.this.iHttpTask.onResponse(taskId, data, false);
            }
        });
    }

    /**
     * Looks up patients matching the given JSON by sending it as a query filter on the patients
     * endpoint with a GET, then saves the matches the same way getPatient does.
     */
    public void getIndividualLogin(int taskId, JSONObject jsonObject) {
        OkHttpClient client = APIClient.getHttpClient();
        // Uri.encode percent-escapes the braces, quotes and colons of the JSON so it fits in the
        // URL. For example, {"a":1} becomes %7B%22a%22%3A1%7D.
        String url = TBAPI.WEB_SERVICE_PATIENTS_METHOD + TBAPI.FILTER + Uri.encode(jsonObject.toString());
        Request request = APIClient.getRequest(context, url);
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                TBWebserviceUtil.this.iHttpTask.onFailure(taskId, e, "");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String data = "";
                if (response != null) {
                    if (response.body() != null) {
                        data = response.body().string();
                        boolean success = response.isSuccessful();
                        // A reply listing no patients still reaches the listener; whether it is
                        // saved depends only on isValidString.
                        if (Utility.isValidString(data)) {
                            RealmController realmController = new RealmController();
                            realmController.savePatientResponse(data);
                        }
                        TBWebserviceUtil.this.iHttpTask.onResponse(taskId, data, success);
                        return;
                    }
                }
                TBWebserviceUtil.this.iHttpTask.onResponse(taskId, data, false);
            }
        });
    }

    /**
     * Fetches NCD response records filtered by the given JSON and saves them with
     * saveNCDInputResponse before notifying the listener.
     */
    public void getQuestionsResponse(int taskId, JSONObject jsonObject) {
        OkHttpClient client = APIClient.getHttpClient();
        String url = TBAPI.WEB_SERVICE_NCD_RESPONSE + TBAPI.FILTER + jsonObject;
        Request request = APIClient.getRequest(context, url);
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                TBWebserviceUtil.this.iHttpTask.onFailure(taskId, e, "");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String data = "";
                if (response != null) {
                    if (response.body() != null) {
                        data = response.body().string();
                        boolean success = response.isSuccessful();
                        if (Utility.isValidString(data)) {
                            RealmController realmController = new RealmController();
                            realmController.saveNCDInputResponse(data);
                        }
                        TBWebserviceUtil.this.iHttpTask.onResponse(taskId, data, success);
                        return;
                    }
                }
                TBWebserviceUtil.this.iHttpTask.onResponse(taskId, data, false);
            }
        });
    }
}
