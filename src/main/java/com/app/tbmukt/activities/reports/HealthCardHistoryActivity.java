/*
 * Shows one patient's answers to one form as a table, with one row per visible question and one
 * column per stored filled form, each headed by its collection date. prepareSnapshot reads the
 * patient header, the form's question definitions and the matching filled forms from the local
 * Realm database. It turns them into History rows and date headers in the shared fields
 * snapshotList and headerList. prepareTable then wraps those two lists in SnapshotListAdapter for
 * the fixed-header table. For individual logins, a chain of web calls runs through onResponse and
 * ends by rebuilding both lists and the adapter.
 */
package com.app.tbmukt.activities.reports;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.tbmukt.R;
import com.app.tbmukt.bean.History;
import com.app.tbmukt.enums.LoginTypeEnum;
import com.app.tbmukt.parent.ParentActivity;
import com.app.tbmukt.realmbean.RealmFormSection;
import com.app.tbmukt.realmbean.RealmNCDInputForm;
import com.app.tbmukt.realmbean.RealmPatient;
import com.app.tbmukt.util.LanguageEnum;
import com.app.tbmukt.util.SharePrefUtil;
import com.app.tbmukt.util.SharedPreference;
import com.app.tbmukt.util.Utility;
import com.app.tbmukt.webservice.IHttpTask;
import com.app.tbmukt.webservice.webserviceutil.TBWebserviceUtil;
import com.app.tbmukt.webservice.webserviceutil.TaskId;
import com.inqbarna.tablefixheaders.TableFixHeaders;
import com.inqbarna.tablefixheaders.adapters.BaseTableAdapter;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.json.JSONObject;

public class HealthCardHistoryActivity extends ParentActivity implements IHttpTask {

    /**
     * Entry 0 is the "Questions" label for the table's corner cell; each later entry is the date
     * header of one filled form, in the same order as the answer indexes.
     */
    private List<String> headerList;
    private String aadharId, formId, gender;
    private ProgressDialog progressDialog;
    /**
     * Zero, the default when the intent has no "year" extra, means forms from every year are
     * shown.
     */
    private int year;

    /**
     * Rows of the table, rebuilt in place by prepareSnapshot and sorted by display order before
     * the adapter reads them.
     */
    private List<History> snapshotList = new ArrayList<>();

    /**
     * Sorts rows by ascending display order; Collections.sort is stable, so rows with equal order
     * keep the order of the question keys in the form's JSON.
     */
    private static final Comparator<History> QuestionsComparator = new Comparator<History>() {
        @Override
        public int compare(History m1, History m2) {

            return m1.getDisplayOrder() - m2.getDisplayOrder();
        }
    };

    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_REQUEST_WRITE_STORAGE = 1000;
    /**
     * Filled from the "nikshayId" extra and used both for the local form query and for the online
     * answer search.
     */
    private String uId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        setHeader();

        Intent intent = getIntent();
        formId = intent.getStringExtra("formId");
        gender = intent.getStringExtra("gender");
        aadharId = intent.getStringExtra("aadharId");
        year = intent.getIntExtra("year", 0);
        uId = intent.getStringExtra("nikshayId");


        // prepareSnapshot must run first because it creates headerList; the adapter reads the
        // headers and builds its column widths once, in its constructor.
        prepareSnapshot();
        prepareTable();

        findViewById(R.id.fab).setVisibility(View.GONE);
        findViewById(R.id.fab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.animateView(v);
                if (isStoragePermissionGranted()) {
                    String name = ((TextView) findViewById(R.id.tvName)).getText().toString();
                } else {
                    // Runtime permission requests exist only from API 23 on, so older devices skip
                    // the request.
                    if (Build.VERSION.SDK_INT >= 23) {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                MY_PERMISSIONS_REQUEST_WRITE_STORAGE);
                    }

                }

            }
        });

        // Only individual logins start the online refresh; other logins see just the locally
        // stored data.
        if (LoginTypeEnum.Individual.equalsName(SharePrefUtil.getUserLoginType(this))) {

            getForm();

        }

    }

    /**
     * First step of the chain handled in onResponse: forms, then questions, then this patient's
     * answers. The dialog shown here stays up until that chain ends or fails.
     */
    private void getForm() {

        showProgressDialog();
        new TBWebserviceUtil(this, this).getForms(TaskId.TASK_ID_GET_FORM);
    }

    private void prepareTable() {

        ((TableFixHeaders) findViewById(R.id.table)).setAdapter(new SnapshotListAdapter(this, snapshotList, headerList));
    }

    /*
     * Granting Storage Permissions  - Marshmallow
     * */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_WRITE_STORAGE: {
                // An interrupted permission request delivers an empty result array, so that case
                // counts as a refusal and shows the toast.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    String name = ((TextView) findViewById(R.id.tvName)).getText().toString();
                } else {
                    showToastMessage(getString(R.string.please_allow_the_permission_to_share_file));
                }
                return;
            }
        }
    }

    /**
     * The dialog cannot be dismissed by the user; only dismissProgress closes it.
     */
    private void showProgressDialog() {

        progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.show();
    }

    /**
     * Sends a request of the form {"where": {"nikshayId": ..., "formId": ...}}; a JSON error is
     * passed to Utility.catchException and no request is sent.
     */
    private void searchFormInputOnline(String patientId, String formId) {

        try {

            JSONObject request = new JSONObject();

            JSONObject whereObject = new JSONObject();
            whereObject.put("nikshayId", patientId);
            whereObject.put("formId", formId);

            request.put("where", whereObject);

            new TBWebserviceUtil(this, this).getQuestionsResponse(TaskId.TASK_ID_GET_QUESTION_ANSWERS, request);

        } catch (Exception e) {
            Utility.catchException(e);
        }
    }

    /**
     * The dialog is closed first, then the toast goes through runOnUiThread so it shows whichever
     * thread delivered the callback.
     */
    private void noHistory() {

        dismissProgress();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToastMessage(getString(R.string.no_history));
            }
        });
    }

    /**
     * Null until showProgressDialog has run once, for example when the login is not individual.
     */
    private void dismissProgress() {

        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Rebuilds snapshotList and headerList from Realm and fills the patient header views. Any
     * exception leaves snapshotList empty, because the final addAll is skipped.
     */
    private void prepareSnapshot() {

        // The Realm instance opened here is closed in the finally block, whether or not the build
        // succeeds.
        Realm realm = Realm.getDefaultInstance();


        Map<String, History> mapTemp = new LinkedHashMap<>();

        // Clearing instead of reallocating keeps the same list object, and a second run after the
        // online refresh does not duplicate rows.
        if (snapshotList != null) {
            snapshotList.clear();
        } else {
            snapshotList = new ArrayList<>();
        }

        headerList = new ArrayList<>();
        headerList.add("Questions");

        try {

            //Patient snapshot

            RealmResults<RealmPatient> patientList = null;

            // A valid Aadhaar ID takes precedence over the unique ID; only the first matching
            // patient fills the header.
            if (Utility.isValidString(aadharId)){
                patientList = realm.where(RealmPatient.class).equalTo("aadharId", aadharId).findAll();
            }else if (Utility.isValidString(uId)){
                patientList = realm.where(RealmPatient.class).equalTo("nikshayId", uId).findAll();
            }

            if (patientList != null && patientList.size() > 0) {

                RealmPatient patientDetails = patientList.get(0);

                if (patientDetails != null) {

                    ((TextView) findViewById(R.id.tvName)).setText(patientDetails.getName());
                    ((TextView) findViewById(R.id.tvID)).setText(getString(R.string.unique_id) + " :" + patientDetails.getNikshayId());

                    if (Utility.isValidString("" + patientDetails.getAge())) {
                        findViewById(R.id.tvAge).setVisibility(View.VISIBLE);
                        ((TextView) findViewById(R.id.tvAge)).setText(patientDetails.getAge() + " Yrs");

                    } else {
                        findViewById(R.id.tvAge).setVisibility(View.GONE);
                    }


                    ((TextView) findViewById(R.id.tvGender)).setText(patientDetails.getGender());
                String aadharNumber = patientDetails.getAadharId();

                // Shows asterisks followed by the last four characters; a value shorter than four
                // characters leaves the view untouched.
                if (aadharNumber != null && aadharNumber.length() >= 4) {
                    ((TextView) findViewById(R.id.tvAd)).setText("Aadhaar ID: ********" + aadharNumber.substring(aadharNumber.length() - 4));
                }
                    String phone = patientDetails.getMobile();
                    ((TextView) findViewById(R.id.tvPhone)).setText(phone);

                    if (Utility.isValidString(patientDetails.getVillageName(patientDetails.getVillageId()))) {

                        ((TextView) findViewById(R.id.tvDistrict)).setText(patientDetails.getVillageName(patientDetails.getVillageId()));
                    }

                }

            }

            // findFirst gives null when no section matches this form; then no question rows are
            // built.
            RealmFormSection formSection = realm.where(RealmFormSection.class).equalTo("formId", formId).findFirst();

            RealmResults<RealmNCDInputForm> formList = null;

            // Forms are sorted by collection date, so answer index 0 and the first date header
            // always belong to the earliest form.
            if (year != 0) {
                formList = realm.where(RealmNCDInputForm.class)
                        .equalTo("formId", formId)
                        .equalTo("nikshayId", uId)
                        .equalTo("year", year)
                        .sort("dataCollectedDate").findAll();
            } else {
                formList = realm.where(RealmNCDInputForm.class)
                        .equalTo("formId", formId)
                        .equalTo("nikshayId", uId)
                        .sort("dataCollectedDate").findAll();

            }

            if (formList == null) {

                noHistory();

            } else if (formSection != null) {

                String questions = formSection.getQuestions();

                if (Utility.isValidString(questions)) {

                    JSONObject questionObj = new JSONObject(questions);

                    if (questionObj.length() > 0) {


                        // Question keys come in the JSON object's own order, which the
                        // LinkedHashMap keeps until the display-order sort.
                        Iterator<String> qIterator = questionObj.keys();
                        while (qIterator.hasNext()) {
                            String qKey = qIterator.next();


                            // Entries whose value is not a JSON object are skipped and produce no
                            // row.
                            if (questionObj.get(qKey) instanceof JSONObject) {

                                JSONObject questionDetails = (JSONObject) questionObj.get(qKey);

                                History record;

                                if (mapTemp.get(qKey) == null) {

                                    record = new History();
                                    record.setQuestionId(qKey);

                                    String title = questionDetails.optString("title");

                                    // Any stored language other than English switches to
                                    // "hindiTitle"; optString gives an empty title when that key
                                    // is missing.
                                    if (!SharedPreference.getValue(this, "language").equalsIgnoreCase(LanguageEnum.english.toString())) {
                                        title = questionDetails.optString("hindiTitle");
                                    }

                                    // Angle brackets in the text are escaped so Html.fromHtml
                                    // shows them literally, while the tags added below are still
                                    // rendered.
                                    if (title.contains("<")) {
                                        title = title.replace("<", "&lt;");
                                    }
                                    if (title.contains(">")) {
                                        title = title.replace(">", "&gt;");
                                    }

                                    StringBuffer titleBuff = new StringBuffer();
                                    titleBuff.append(title);

                                    String desc = questionDetails.optString("description");

                                    if (Utility.isValidString(desc)) {

                                        if (desc.contains("<")) {
                                            desc = desc.replace("<", "&lt;");
                                        }
                                        if (desc.contains(">")) {
                                            desc = desc.replace(">", "&gt;");
                                        }
                                        // The description goes on a second line in grey inside the
                                        // same HTML cell text.
                                        titleBuff.append("<br />");
                                        titleBuff.append("<font color='grey'>");
                                        titleBuff.append(desc);
                                        titleBuff.append("</font>");

                                    }

                                    record.setQuestion(titleBuff.toString());
                                    // The raw description is kept unescaped here; only the
                                    // question text carries the markup.
                                    record.setDescription(questionDetails.optString("description"));
                                    // optInt gives 0 when "displayOrder" is missing, so such
                                    // questions sort before any question with a positive order.
                                    record.setDisplayOrder(questionDetails.optInt("displayOrder"));
                                    // optBoolean gives false when "visibility" is missing, and
                                    // such a record is dropped below.
                                    record.setVisibility(questionDetails.optBoolean("visibility"));

                                } else {

                                    record = mapTemp.get(qKey);

                                }


                                // The index restarts for every question, so answer key i always
                                // means the i-th form in date order.
                                int index = 0;

                                for (RealmNCDInputForm inputForm : formList) {

                                    // Responses are parsed once per question per form; a form
                                    // whose responses are not valid JSON throws and ends the whole
                                    // build with an empty table.
                                    JSONObject formObj = new JSONObject(inputForm.getResponses());

                                    if (formObj.has(qKey)) {
                                        // Missing and blank answers are both stored as empty
                                        // strings, so every form index has an entry and the table
                                        // never finds a gap.
                                        if (Utility.isValidString(formObj.optString(qKey))){

                                            record.getAnswers().put(index, formObj.optString(qKey));

                                        }else {
                                            record.getAnswers().put(index, "");
                                        }
                                    } else {

                                        record.getAnswers().put(index, "");
                                    }

                                    // One header per form, added on the first question's pass,
                                    // so header index + 1 names the form of answer index, even for
                                    // two forms of one day; a form without a date gets a blank one.
                                    if (inputForm.getDataCollectedDate() != null) {
                                        DateTime orderDateTime = new DateTime(inputForm.getDataCollectedDate());
                                        // The header has a two-digit day, an English abbreviated
                                        // month and a four-digit year, independent of the device
                                        // locale.
                                        String key = DateTimeFormat.forPattern("dd MMM yyyy").withLocale(Locale.ENGLISH).print(orderDateTime);

                                        if (headerList.size() == index + 1) {
                                            headerList.add("" + key);
                                        }

                                    } else if (headerList.size() == index + 1) {
                                        headerList.add("");
                                    }


                                    index++;
                                }

                                // Hidden questions are still walked through the forms, so they can
                                // supply the date headers, but they never become rows.
                                if (record.isVisibility()) {
                                    mapTemp.put(qKey, record);
                                }

                            }
                        }

                    }

                }

            }

            // Copies rows in key order, then sorts them; the adapter copies this list again when
            // it is built.
            snapshotList.addAll(mapTemp.values());
            Collections.sort(snapshotList, QuestionsComparator);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            realm.close();
        }

    }


    @Override
    public void onResponse(Integer requestCode, String response, boolean isSuccess) {

        // The form list is requested regardless of isSuccess; only the last step checks success.
        if (requestCode == TaskId.TASK_ID_GET_FORM) {

            TBWebserviceUtil webserviceUtil = new TBWebserviceUtil(this, this);
            webserviceUtil.getQuestions(TaskId.TASK_ID_GET_QUESTION);


        } else if (requestCode == TaskId.TASK_ID_GET_QUESTION) {
            // Without a network the chain stops here, before the answer search.
            if (Utility.isNetworkAvailable(this)) {
                searchFormInputOnline(uId, formId);
            } else {
                // Here the chain stops, so the progress dialog is closed.
                dismissProgress();
                showToastMessage(getString(R.string.no_network));
            }
        } else if (requestCode == TaskId.TASK_ID_GET_QUESTION_ANSWERS) {
            // The dialog closes before the rebuild, whatever the answer search returned.
            dismissProgress();

            if (isSuccess) {


                // The response body is not parsed here. The table is rebuilt from Realm on the UI
                // thread because prepareSnapshot updates views.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        prepareSnapshot();
                        prepareTable();
                    }
                });


            } else {

                noHistory();

            }

        }

    }

    @Override
    public void onFailure(Integer requestCode, Throwable throwable, String str) {
        // A failure at any step of the chain closes the dialog and shows the no-history toast.
        noHistory();
    }


    /**
     * A named group of rows. The adapter shows the name in its own row above the group's rows.
     */
    private class SnapshotReport {
        private final String name;

        private final List<History> list;

        SnapshotReport(String name) {
            this.name = name;
            this.list = new ArrayList<>();
        }

        int size() {
            return list.size();
        }

        History get(int position) {
            return list.get(position);
        }
    }

    class SnapshotListAdapter extends BaseTableAdapter {

        /**
         * Always holds exactly one group, so row 0 is the group row and rows 1..n are questions.
         */
        private SnapshotReport[] families;                         //Group
        Activity activity;
        /**
         * Values are in dp; index 0 is the question column and index c + 1 is body column c.
         */
        private List<Integer> widths = new ArrayList<>();
        private List<String> headers = new ArrayList<>();
        private float density;

        SnapshotListAdapter(Activity activity, List<History> snapshot, List<String> headers) {

            // The density converts the dp widths and heights to pixels, for example 80 dp times
            // 2.0 gives 160 px.
            density = activity.getResources().getDisplayMetrics().density;

            // single group holding all rows
            families = new SnapshotReport[1];
            families[0] = new SnapshotReport("India");      //Header text

            for (int i = 0; i < snapshot.size(); i++) {
                families[0].list.add(snapshot.get(i));
            }

            //Column widths
            if (headers != null && headers.size() > 0) {

                for (int i = 0; i < headers.size(); i++) {

                    if (i == 0) {
                        // The question column is 200 dp wide when a form ID is set and 100 dp
                        // otherwise; every date column is 80 dp.
                        widths.add(Utility.isValidString(formId) ? 200 : 100);
                    } else {
                        widths.add(80);
                    }
                }
            }

            this.activity = activity;
            // The adapter keeps the caller's header list itself, so it reads the entries
            // prepareSnapshot added.
            this.headers = headers;
        }

        @Override
        public int getRowCount() {
            // One extra row per non-empty group: three questions give 3 + 1 = 4 rows; with no
            // questions the table has no rows.
            int rows = 0;
            int groups = 0;

            for (SnapshotReport group : families) {
                rows = rows + group.list.size();
                if (group.list.size() > 0) {
                    groups++;
                }
            }

            return rows + groups;
        }

        @Override
        public int getColumnCount() {
            // The corner label is not a body column, so three forms give four headers and three
            // columns.
            if (headers != null && headers.size() > 0) {
                return headers.size() - 1;
            }
            return 0;
        }

        @Override
        public View getView(int row, int column, View convertView, ViewGroup parent) {
            final int itemViewType = getItemViewType(row, column);
            View result;
            // Maps the five view types from getItemViewType to their cell builders; any other
            // value throws.
            switch (itemViewType) {
                case 0:
                    result = getFirstHeader(row, column, convertView, parent);
                    break;
                case 1:
                    result = getHeader(row, column, convertView, parent);
                    break;
                case 2:
                    result = getFirstBody(row, column, convertView, parent);
                    break;
                case 3:
                    result = getBody(row, column, convertView, parent);
                    break;
                case 4:
                    result = getFamilyView(row, column, convertView, parent);
                    break;
                default:
                    throw new RuntimeException("wtf?");
            }
            return result;
        }

        /**
         * The corner cell at row -1, column -1 shows headers entry 0, the "Questions" label.
         */
        private View getFirstHeader(int row, int column, View convertView, ViewGroup parent) {
            final View result;
            if (null != convertView) {
                result = convertView;
            } else {
                result = activity.getLayoutInflater().inflate(R.layout.item_table_header_first, parent, false);
            }

            if (headers != null) {
                if (headers.size() > 0) {
                    ((TextView) result.findViewById(android.R.id.text1)).setText(headers.get((0)));
                }

            }
            return result;
        }

        private View getHeader(int row, int column, View convertView, ViewGroup parent) {
            final View result;
            if (null != convertView) {
                result = convertView;
            } else {
                result = activity.getLayoutInflater().inflate(R.layout.item_table_header, parent, false);
            }


            if (headers != null) {
                // Header column c shows the date at headers entry c + 1, matching the width lookup
                // in getWidth.
                if (headers.size() > column + 1) {
                    ((TextView) result.findViewById(android.R.id.text1)).setText(headers.get((column + 1)));
                }
            }
            return result;
        }

        private View getFirstBody(int row, int column, View convertView, ViewGroup parent) {
            final View result;
            if (null != convertView) {
                result = convertView;
            } else {
                result = activity.getLayoutInflater().inflate(R.layout.item_table_first, parent, false);
            }

            // Even rows use one background and odd rows the other, so neighbouring rows stay
            // distinct.
            result.setBackgroundResource(row % 2 == 0 ? R.drawable.bg_table_color1 : R.drawable.bg_table_color2);

            // The question text is HTML built in prepareSnapshot, so Html.fromHtml renders the
            // grey description line.
            if (Utility.isValidString(getDevice(row).getQuestion())) {

                ((TextView) result.findViewById(android.R.id.text1)).setText(Html.fromHtml(getDevice(row).getQuestion()));
            }

            return result;
        }

        private View getBody(int row, int column, View convertView, ViewGroup parent) {
            final View result;
            if (null != convertView) {
                result = convertView;

            } else {
                result = activity.getLayoutInflater().inflate(R.layout.item_table1, parent, false);
            }

            //Setting alternate row color

            result.setBackgroundResource(row % 2 == 0 ? R.drawable.bg_table_color1 : R.drawable.bg_table_color2);

            // Body column c shows the answer stored at index c. That is the c-th form in date
            // order, the one the c-th date header names.
            String answer = getDevice(row).getAnswers().get(column);
            TextView tv = ((TextView) result.findViewById(android.R.id.text1));

            // An empty answer clears the text a recycled view may still hold.
            if (Utility.isValidString(answer)) {
                tv.setText(answer);
                // Case is ignored, so "YES" shows red and "No" shows green; any other answer is
                // black.
                if ("Yes".equalsIgnoreCase(answer)) {
                    tv.setTextColor(Color.RED);
                } else if ("no".equalsIgnoreCase(answer)) {
                    tv.setTextColor(activity.getResources().getColor(R.color.green));
                } else {
                    tv.setTextColor(Color.BLACK);
                }
            } else {
                tv.setText("");
            }


            return result;
        }

        private View getFamilyView(int row, int column, View convertView, ViewGroup parent) {
            final View result;
            if (null != convertView) {
                result = convertView;
            } else {
                result = activity.getLayoutInflater().inflate(R.layout.item_table_family, parent, false);
            }

            // The group name shows only in the fixed first column; the other cells of the group
            // row stay blank.
            final String family = column == -1 ? getFamily(row).name : "";
            ((TextView) result.findViewById(android.R.id.text1)).setText(family);
            return result;
        }

        @Override
        public int getWidth(int column) {
            // Column -1 reads widths entry 0, the question column; with density 2.0 and a form ID
            // that is 200 × 2 = 400 px.
            return Math.round(widths.toArray(new Integer[widths.size()])[column + 1] * density);
        }

        @Override
        public int getHeight(int row) {
            // Header rows get 50 dp and the group row 0. A question row takes its text length,
            // markup included, as dp. Lengths 1 to 50 become 50, 51 to 99 become 100, and 140
            // stays 140.
            int height = row != -1 ? isFamily(row) ? 0 : getDevice(row).getQuestion().length() : 50;
            if (height > 0 && height <= 50) {
                height = 50;
            } else if (height > 50 && height < 100) {
                height = 100;
            }
            return Math.round(height * density);
        }

        @Override
        public int getItemViewType(int row, int column) {
            final int itemViewType;
            // Row -1 is the header row and column -1 the fixed question column; the corner matches
            // both.
            if (row == -1 && column == -1) {
                itemViewType = 0;
            } else if (row == -1) {
                itemViewType = 1;
            } else if (isFamily(row)) {
                itemViewType = 4;
            } else if (column == -1) {
                itemViewType = 2;
            } else {
                itemViewType = 3;
            }
            return itemViewType;
        }

        @Override
        public int getViewTypeCount() {
            return 5;                                   //First header, header, first body, body, group
        }

        /**
         * Walks the group boundaries: each group takes its size plus one row. With one group, only
         * row 0 equals the running total.
         */
        private boolean isFamily(int row) {
            int acum = 0, index = 0;
            while (row > acum) {
                acum += families[index++].size() + 1;
            }
            return row == acum;
        }

        /**
         * Advances past every group boundary at or before the row and returns the group containing
         * it.
         */
        private SnapshotReport getFamily(int row) {
            int acum = 0, index = 0;
            while (row >= acum) {
                acum += families[index++].size() + 1;
            }
            return families[index - 1];
        }

        /**
         * Maps a table row to the group's list index. With three questions the total becomes 4, so
         * row 2 gives 2 − (4 − 3) = list index 1.
         */
        private History getDevice(int row) {
            int acum = 0, index = 0;
            while (row >= acum) {
                acum += families[index++].size() + 1;
            }

            final SnapshotReport family = families[index - 1];
            return family.get(row - (acum - family.size()));
        }

    }

}
