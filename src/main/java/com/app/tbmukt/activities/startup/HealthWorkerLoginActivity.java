/*
 * Signs in a service provider or CHP and then downloads the reference data they need before
 * opening the main screen. onCreate wipes the Realm store, starts the force-update check and a GPS
 * location request, and registers a connectivity receiver that onDestroy unregisters. A click on
 * the proceed button validates both fields, checks the network, shows a blocking progress dialog
 * and posts the credentials. Every web answer returns through onResponse or onFailure, where each
 * success starts the next request. All steps share one progress dialog field; any error toast or
 * alert dismisses it, and so does the final move to MainActivity.
 */
package com.app.tbmukt.activities.startup;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import com.app.tbmukt.R;
import com.app.tbmukt.enums.LoginTypeEnum;
import com.app.tbmukt.location.TBGPSLocationTrack;
import com.app.tbmukt.realmbean.RealmController;
import com.app.tbmukt.util.SharePrefUtil;
import com.app.tbmukt.util.Utility;
import com.app.tbmukt.webservice.ForceUpdateChecker;
import com.app.tbmukt.webservice.IHttpTask;
import com.app.tbmukt.webservice.webserviceutil.TBWebserviceUtil;
import com.app.tbmukt.webservice.webserviceutil.TaskId;
import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONException;
import org.json.JSONObject;

/*Common login class for service provider/CHP*/
/*Services:getStates, getDistricts, getBlocks, getVillages, getFacilities, getContact, getForms, getQuestions, getPatient, getQuestionResponse  */
public class HealthWorkerLoginActivity extends AppCompatActivity implements  View.OnClickListener, ForceUpdateChecker.OnUpdateNeededListener, IHttpTask  {
    /**
     * Request code handed to TBGPSLocationTrack in reqGPSLOC.
     */
    private static final int REQ_LOCATION_SETTINGS=9001;

    /**
     * Set to this in onCreate only after initializeFirebase has run; used to build the progress
     * dialog and to read the status bar colour.
     */
    private Context context;

    private TextInputLayout ttlUsername, ttlPassword;
    private EditText edtUsername, edtPassword;
    /**
     * Null until the first login click, then replaced by a new dialog on every click and reused by
     * setProgressMsg for each step's message.
     */
    private ProgressDialog progressDialog;
    private NetworkChangeReceiver networkChangeReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_healthwoker_login);
        Intent intent = getIntent();
        // An "error" extra from the launching screen is shown in a non-cancellable alert before
        // the rest of the screen is built.
        if(intent!=null) {
            String erroMsg = intent.getStringExtra("error");
            if (Utility.isValidString(erroMsg))
                showMessageAlert(erroMsg);
        }
        Utility.firebaseLogEvent("Login", "Login", "Login");

        initializeFirebase();
        context = this;

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        // setStatusBarColor exists only from API 21, so older devices keep the default colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(context.getResources().getColor(R.color.colorPrimaryDark));
        }
        Toolbar toolbarStartup = findViewById(R.id.toolbar);
        setSupportActionBar(toolbarStartup);
        initViews();

        //create instance of the network broadcast listener for network state changes
        networkChangeReceiver = new NetworkChangeReceiver();
        // Registration is wrapped so a failure is only logged; onDestroy wraps the unregister the
        // same way, because unregisterReceiver throws when the receiver was never registered.
        try {
            //implement broad cast of network
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(networkChangeReceiver,intentFilter);
        } catch (Exception e) {
            catchException(e);
        }


        //Clear all data from Realm
        new RealmController().clearRealm(this);


        // Passes null and REQ_LOCATION_SETTINGS; the tracker object is not kept, so nothing in
        // this class holds a reference to it afterwards.
        reqGPSLOC();

    }

    /**
     * Shows a modal dialog with one OK button, dismissing the progress dialog first so the two
     * never stack. The key listener consumes Back, and with cancelable off, OK is the only way
     * out. The sentinel "userInactiveError", sent by parseUserLoginResponse, maps to the
     * inactive-user string; other non-blank text is shown as given, and a blank message leaves the
     * layout's own text.
     */
    private void showMessageAlert(String dailogMessage) {
        dismissProgress();
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });

        dialog.setContentView(R.layout.dialog);

        TextView textDialog = dialog.findViewById(R.id.text_dialog);
        if("userInactiveError".equalsIgnoreCase(dailogMessage))
            textDialog.setText(getString(R.string.inactive_user));
        else if(Utility.isValidString(dailogMessage))
            textDialog.setText(dailogMessage);


        Button btnYes = dialog.findViewById(R.id.btnYes);
        btnYes.setText(getString(R.string.ok));
        btnYes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Utility.animateView(v);
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * Only the proceed button gets a listener, so onClick handles that single view.
     */
    private void initViews() {
        ttlUsername = findViewById(R.id.ttlName);
        ttlPassword = findViewById(R.id.ttlPassword);
        edtUsername = findViewById(R.id.edtName);
        edtPassword = findViewById(R.id.edtPassword);
        Button btnWelcome = findViewById(R.id.btnProceed);
        btnWelcome.setOnClickListener(this);
    }

    /**
     * Clears the stored "userId" before validating, so a failed or abandoned login keeps no
     * earlier user id. Validation errors appear inline and stop here, and a missing network shows
     * a toast without opening the progress dialog. Both fields are trimmed, so " bob " is sent as
     * "bob".
     */
    @Override
    public void onClick(View v) {
        Utility.hideSoftKeyboard(this);
        Utility.animateView(v);
        SharePrefUtil.clearValue(context,"userId");
        if (validateFields()) {
            if(!Utility.isNetworkAvailable(this)){
                showToastMessageError(getString(R.string.no_network));
                return;
            }
            showProgressDialog();
            userLogin(edtUsername.getText().toString().trim(), edtPassword.getText().toString().trim());
        }
    }

    /**
     * A new dialog is made on each call, replacing the reference. It cannot be cancelled by touch
     * or Back, so it stays until dismissProgress, catchException or onDestroy closes it.
     */
    private void showProgressDialog() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }


    /**
     * Both fields are checked on every call so each gets its own inline error. The flag turns true
     * only for a non-blank username, and a blank password forces it back to false. For example,
     * username "a" with password "" sets it true and then false, returning false with only the
     * password error shown. setError(null) clears a field's earlier error once it passes.
     */
    private boolean validateFields() {
        boolean isValidUserNamePassword = false;
        String userName = edtUsername.getText().toString().trim();
        String password = edtPassword.getText().toString().trim();

        if (!Utility.isValidString(userName)) {
            ttlUsername.setError(getResources().getString(R.string.error_username));
        } else {
            ttlUsername.setError(null);
            isValidUserNamePassword = true;
        }
        if (!Utility.isValidString(password)) {
            ttlPassword.setError(getResources().getString(R.string.error_password));
            isValidUserNamePassword = false;
        } else
            ttlPassword.setError(null);

        return isValidUserNamePassword;
    }



    //Service:userLogin
    //API to fetch user details for Service provider/CHP
    private void userLogin(String username, String password) {
        // The message is set only when the dialog exists and is showing, which onClick ensures by
        // calling showProgressDialog first.
        if(progressDialog!=null && progressDialog.isShowing())
            progressDialog.setMessage(getString(R.string.loading));

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("username", username);
            jsonObject.put("password", password);
        }catch (JSONException e){
            Utility.catchException(e);
        }
        // TASK_ID_USER_LOGIN (1001) is the request code that onResponse routes to parseUserLoginResponse.
        new TBWebserviceUtil(this,this).userLogin(TaskId.TASK_ID_USER_LOGIN,jsonObject);
    }



    /**
     * Does nothing when no dialog was ever created or it is already hidden.
     */
    private void dismissProgress() {
        if (progressDialog != null)
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
    }


    /**
     * Final step of the sync chain: records the sync date and marks the user as logged in with the
     * ServiceProvider login type. It then opens MainActivity and finishes this screen, so Back
     * does not return to the login form.
     */
    private void goToMainActivity(){
        dismissProgress();
        SharePrefUtil.saveLastSyncDate(this);
        SharePrefUtil.saveISLOGIN(this, true);
        SharePrefUtil.saveUserLoginType(this, LoginTypeEnum.ServiceProvider.toString());
        startActivity(new Intent(getApplicationContext(), MainActivity.class));
        finish();
    }


    /**
     * Posts to the UI thread because it is called from web callbacks. It dismisses the progress
     * dialog before the toast, which is how every error ends the login.
     */
    private void showToastMessageError(final String strMsg){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgress();
                Utility.showToastMessage(HealthWorkerLoginActivity.this,strMsg);
            }
        });
    }


    @Override
    protected void onDestroy() {
        // Dismissed here so a showing dialog does not outlive the activity's window.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        //unregister broadcast
        try {
            unregisterReceiver(networkChangeReceiver);
        }catch (Exception e){
            catchException(e);
        }
        super.onDestroy();
    }

    /**
     * Catch block for exceptions; dismisses the progress dialog and logs the exception
     * @param e the caught exception
     */
    private void catchException(Exception e){
        // The dismiss is posted to the UI thread so this can be called from any thread, while the
        // logging runs at once on the caller's thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        });
        Utility.catchException(e);
    }



    /*Check for the new version of app */
    @Override
    public void onUpdateNeeded(boolean updateNeed) {
        // here it is return true then open dialog for update the app
        if (updateNeed) {
            // Passes true, so cancelling the update sends the user to the home screen and finishes
            // this activity.
            showDialog(this, "New Version Available", true);

        }
    }


    /*Check whether a newer app version is required*/
    private void initializeFirebase(){
        // The checker reports its result back through onUpdateNeeded on this activity.
        ForceUpdateChecker.with(this).onUpdateNeeded(this).check();
    }



    /**
     * Shows a dialog offering to update the app from the store
     * @param activity activity in which it is shown
     * @param msg message text to show
     * @param isFinish if true, cancelling goes to the home screen and closes this screen
     */
    private void showDialog(final Activity activity, String msg, final boolean isFinish) {
        // Uses the same layout as showMessageAlert but reveals the second button. Update opens the
        // store listing for this app's package and finishes the screen; Cancel only dismisses the
        // dialog unless isFinish is true. There is no key listener here, but setCancelable(false)
        // still keeps Back from closing it.
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        dialog.setContentView(R.layout.dialog);


        TextView textDialog = dialog.findViewById(R.id.text_dialog);
        textDialog.setText(msg);


        Button btnyes = dialog.findViewById(R.id.btnYes);
        btnyes.setText(getString(R.string.update_version));

        Button btnno = dialog.findViewById(R.id.btnNo);
        btnno.setText(getString(R.string.cancel));
        btnno.setVisibility(View.VISIBLE);
        btnno.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Utility.animateView(v);
                dialog.dismiss();
                if (isFinish) {


                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    startActivity(intent);
                    finish();
                }
            }
        });

        btnyes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Utility.animateView(v);
                dialog.dismiss();
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=com.app.tbmukt")));
                finish();
            }
        });
        dialog.show();

    }

    private void reqGPSLOC()
    {
        new TBGPSLocationTrack(this,null,REQ_LOCATION_SETTINGS);
    }





    @Override
    //Call the success response from all services as the parameter of onResponse() -->requestCode and Success response message
    public void onResponse(Integer requestCode, String response, boolean isSuccess) {
        // Login is the first link of a chain: each request code's success starts the next fetch,
        // in the order 1001, 1002, 1003, 1004, 1011, 1008, 1009, 1006, 1007, 1005, 1010. Only 1010
        // opens the main screen, so reordering or dropping a step breaks the sync. Unknown codes
        // are ignored. A failed answer after the login stops the chain with the server error.
        if(!isSuccess && requestCode != TaskId.TASK_ID_USER_LOGIN)
            showToastMessageError(getString(R.string.server_error));
        else if(requestCode == TaskId.TASK_ID_USER_LOGIN)
            parseUserLoginResponse(response,isSuccess);
        else if(requestCode == TaskId.TASK_ID_GET_STATE) {
            // Each branch updates the dialog text and then fires the next request through a fresh
            // TBWebserviceUtil, whose answer comes back into this method with the new request
            // code.
            setProgressMsg(getString(R.string.loading_districts));
            new TBWebserviceUtil(this,this).getDistricts(TaskId.TASK_ID_GET_DISTRICT);
        }else if(requestCode == TaskId.TASK_ID_GET_DISTRICT)
        {
            setProgressMsg(getString(R.string.loading_blocks));
            new TBWebserviceUtil(this,this).getBlocks(TaskId.TASK_ID_GET_BLOCK);
        }else if(requestCode == TaskId.TASK_ID_GET_BLOCK)
        {
            setProgressMsg(getString(R.string.loading_facilities));
            new TBWebserviceUtil(this,this).getVillages(TaskId.TASK_ID_GET_VILLAGES);
        }else if(requestCode == TaskId.TASK_ID_GET_VILLAGES)
        {
            setProgressMsg(getString(R.string.loading));
            new TBWebserviceUtil(this,this).getFacilities(TaskId.TASK_ID_GET_FACILITIES);
        }else if(requestCode == TaskId.TASK_ID_GET_FACILITIES){
            setProgressMsg(getString(R.string.loading));
            new TBWebserviceUtil(this,this).getContact(TaskId.TASK_ID_GET_CONTACTS);
        }
        else if(requestCode == TaskId.TASK_ID_GET_CONTACTS) {
            setProgressMsg(getString(R.string.loading));
            new TBWebserviceUtil(this,this).getForms(TaskId.TASK_ID_GET_FORM);
        }else if(requestCode == TaskId.TASK_ID_GET_FORM) {
            setProgressMsg(getString(R.string.loading));
            new TBWebserviceUtil(this,this).getQuestions(TaskId.TASK_ID_GET_QUESTION);
        }else if(requestCode == TaskId.TASK_ID_GET_QUESTION) {
            setProgressMsg(getString(R.string.loading_patients));
            new TBWebserviceUtil(this,this).getPatient(TaskId.TASK_ID_GET_PATIENT);
        }else if(requestCode == TaskId.TASK_ID_GET_PATIENT){
            setProgressMsg(getString(R.string.loading));
            new TBWebserviceUtil(this,this).getQuestionResponse(TaskId.TASK_ID_GET_QUESTION_ANSWERS);
        }
        else if(requestCode == TaskId.TASK_ID_GET_QUESTION_ANSWERS)
        {
            // Reached only after every earlier fetch in the chain has succeeded.
            dismissProgress();
            goToMainActivity();
        }

    }



    /**
     * Posted to the UI thread because callbacks may arrive off it. It relies on onClick having
     * already created progressDialog.
     */
    private void setProgressMsg(final String msg){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.setMessage(msg);
            }
        });
    }
    /*Parsing the success and failure response*/
    private void parseUserLoginResponse(String response, boolean isSuccess){
        // A successful answer is accepted only if it holds a "user" object whose "status" is true;
        // the whole response is then saved to Realm and the states fetch starts the chain. A blank
        // body, a missing user or a false status all lead to the inactive-user alert. A failed
        // answer shows error.message when present, else the invalid-login string. Malformed JSON
        // falls into the catch and shows the server error.
        try {
            if(isSuccess){
                // A one-element array so the Runnable below can read the result, since a captured
                // local must be effectively final.
                final boolean[] status={false};
                if(Utility.isValidString(response))
                {
                    JSONObject responseObj=new JSONObject(response);
                    if(responseObj.optJSONObject("user")!=null)
                    {
                        status[0] = responseObj.optJSONObject("user").optBoolean("status");
                         if(status[0])
                            new RealmController().saveUserResponse(this,response);
                    }
                }
                // The next request and the alert are posted to the UI thread because both touch
                // views.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(status[0]){
                            setProgressMsg(getString(R.string.loading_states));
                            new TBWebserviceUtil(HealthWorkerLoginActivity.this,HealthWorkerLoginActivity.this).getStates(TaskId.TASK_ID_GET_STATE);
                        }
                        else{
                            showMessageAlert("userInactiveError");
                        }

                    }
                });
            }else {
                String error ="";
                if(Utility.isValidString(response)){
                    if(Utility.isValidString(response)){
                        JSONObject jsonObject = new JSONObject(response);
                        if(jsonObject.optJSONObject("error")!=null)
                            error = jsonObject.optJSONObject("error").optString("message");
                    }
                }
                if(Utility.isValidString(error))
                    showToastMessageError(error);
                else
                    showToastMessageError(getString(R.string.login_not_valid));
            }
        }catch (Exception e){
            Utility.catchException(e);
            showToastMessageError(getString(R.string.server_error));
        }
    }



    /**
     * A failure at any step stops the chain, since only onResponse issues the next request. A
     * blank failure message shows the server error; either toast dismisses the progress dialog.
     */
    @Override
    public void onFailure(Integer requestCode, Throwable throwable, final String failureMsg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(Utility.isValidString(failureMsg))
                    showToastMessageError(failureMsg);
                else
                    showToastMessageError(getString(R.string.server_error));
            }
        });
    }




    /*Inner class to listen network change event to check network connection.*/
    public class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // getSystemService may return null, so the active network is read only when the
            // manager exists.
            ConnectivityManager cm =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = null;
            if(cm!=null)
                activeNetwork = cm.getActiveNetworkInfo();
            if (Utility.isNetworkAvailable(context)) {
                if (activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                } else if (activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                }
            } else if (activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
            }
        }
    }
}
