/*
 * Runs the login screen, which has three tabbed paths (service provider, individual, chemist
 * reporting) and a skip option. Each path records its type in loginType and then starts a chain of
 * TBWebserviceUtil requests, and all of their results return through onResponse. onResponse moves
 * the chain forward by task id: states, districts, blocks, villages, facilities, contacts, forms
 * and then questions. After questions it branches on loginType: service providers also load
 * patients and answers, individuals run a record search, and the other types open MainActivity
 * directly. One progressDialog field is shared by every step, and startup clears stored
 * preferences and Realm data, checks for a forced update and asks for location settings.
 */
package com.app.tbmukt.activities.startup;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;

import com.app.tbmukt.R;
import com.app.tbmukt.activities.form.PatientSearchListActivity;
import com.app.tbmukt.component.EditTextWatcher;
import com.app.tbmukt.enums.LoginTypeEnum;
import com.app.tbmukt.location.TBGPSLocationTrack;
import com.app.tbmukt.realmbean.RealmController;
import com.app.tbmukt.util.SharePrefUtil;
import com.app.tbmukt.util.Utility;
import com.app.tbmukt.webservice.ForceUpdateChecker;
import com.app.tbmukt.webservice.IHttpTask;
import com.app.tbmukt.webservice.webserviceutil.TBWebserviceUtil;
import com.app.tbmukt.webservice.webserviceutil.TaskId;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;

import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each TBWebserviceUtil is built with this activity as its callback, so every request started here
 * reports back to onResponse or onFailure below.
 */
public class MainLoginActivity extends AppCompatActivity implements ForceUpdateChecker.OnUpdateNeededListener,IHttpTask {

	/**
	 * Request code passed to TBGPSLocationTrack when it asks the user to turn on location
	 * settings.
	 */
	private static final int REQ_LOCATION_SETTINGS = 1001;
	private TabLayout tabLayout;
	/**
	 * showProgressDialog replaces this reference each time it runs, so dismissProgress and
	 * setProgressMsg only reach the most recently created dialog.
	 */
	private ProgressDialog progressDialog;
	/**
	 * A LoginTypeEnum string set when a login or skip starts, and null before that. onResponse
	 * reads it after the questions step to pick the next request, and the navigation methods save
	 * it to preferences.
	 */
	private String loginType;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_login);
		setupViewPager();
		initViews();
		// Preferences and the local Realm store are cleared on every creation of this screen, so
		// no user, list or patient data from an earlier session survives into a new login.
		SharePrefUtil.clearValues(this);
		RealmController realmController = new RealmController();
		realmController.clearRealm(this);
		// Starts the forced-update check, and its result arrives in onUpdateNeeded.
		initializeFirebase();
		reqGPSLOC();
	}
	private void setupViewPager() {
		tabLayout = findViewById(R.id.tabs);
		// Each tab carries its LoginTypeEnum string as a tag. The selection listener and the
		// Proceed button dispatch on that tag, not on the tab position, so reordering these addTab
		// calls does not change which form a tab controls.
		tabLayout.addTab(tabLayout.newTab().setTag(LoginTypeEnum.ServiceProvider.toString())
				.setText(getString(R.string.service_provider)));

		tabLayout.addTab(tabLayout.newTab().setTag(LoginTypeEnum.Individual.toString())
				.setText(getString(R.string.individual)));
		tabLayout.addTab(tabLayout.newTab().setTag(LoginTypeEnum.ChemistReport.toString())
				.setText(getString(R.string.chemist_reporting)));
		tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

		tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				// Only selection matters here. Switching tabs shows the matching form and clears
				// its input and errors, so text typed under one tab does not carry into another.
				if (tab != null && tab.getTag() != null) {
					String tagName = (String) tab.getTag();
					setVisibilityView(tagName);
				}
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {
			}
		});

	}
	/**
	 * Shows one of the three form containers and hides the other two, and a tag matching none of
	 * them changes nothing. Only the newly shown form is cleared: moving to Individual empties
	 * edtNumber and its error but leaves the chemist mobile field as it was.
	 */
	private void setVisibilityView(String tagName) {
		Utility.hideSoftKeyboard(this);
		if (LoginTypeEnum.ServiceProvider.equalsName(tagName)) {
			findViewById(R.id.llServiceProvider).setVisibility(View.VISIBLE);
			findViewById(R.id.llSkipLogin).setVisibility(View.GONE);
			findViewById(R.id.llCR).setVisibility(View.GONE);
			Utility.clearEdit((AppCompatEditText) findViewById(R.id.edtName));
			Utility.clearEdit((AppCompatEditText) findViewById(R.id.edtPassword));
			Utility.clearTTLErr((TextInputLayout) findViewById(R.id.ttlName));
			Utility.clearTTLErr((TextInputLayout) findViewById(R.id.ttlPassword));
		} else if (LoginTypeEnum.Individual.equalsName(tagName)) {
			findViewById(R.id.llServiceProvider).setVisibility(View.GONE);
			findViewById(R.id.llSkipLogin).setVisibility(View.VISIBLE);
			findViewById(R.id.llCR).setVisibility(View.GONE);
			Utility.clearEdit((AppCompatEditText) findViewById(R.id.edtNumber));
			Utility.clearTTLErr((TextInputLayout) findViewById(R.id.ttlNumber));
		} else if (LoginTypeEnum.ChemistReport.equalsName(tagName)) {
			findViewById(R.id.llServiceProvider).setVisibility(View.GONE);
			findViewById(R.id.llSkipLogin).setVisibility(View.GONE);
			findViewById(R.id.llCR).setVisibility(View.VISIBLE);
			Utility.clearEdit((AppCompatEditText) findViewById(R.id.edtMobileNumber));
			Utility.clearTTLErr((TextInputLayout) findViewById(R.id.ttlMobileNumber));
		}
	}
	private void initViews() {
		AppCompatEditText edtName = findViewById(R.id.edtName);
		AppCompatEditText edtPassword = findViewById(R.id.edtPassword);
		edtName.addTextChangedListener(new EditTextWatcher(MainLoginActivity.this, (TextInputLayout) findViewById(R.id.ttlName), edtName, 40));
		edtPassword.addTextChangedListener(new EditTextWatcher(MainLoginActivity.this, (TextInputLayout) findViewById(R.id.ttlPassword), edtPassword, 40));
		findViewById(R.id.btnProceed).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utility.animateView(v);
				Utility.hideSoftKeyboard(MainLoginActivity.this,v);
				// The selected tab is read at click time, so one Proceed button serves all three
				// forms through loginClick.
				int posTab = tabLayout.getSelectedTabPosition();
				TabLayout.Tab tab = tabLayout.getTabAt(posTab);
				if (tab != null && tab.getTag()!=null) {
					String tagName =(String) tab.getTag();
					loginClick(tagName);
				}
			}
		});
		findViewById(R.id.tvSkip).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utility.animateView(v);
				skipLogin();
			}
		});

		// Individual search field. Its input filter and hint depend on which ID type radio is
		// checked.
		final TextInputLayout ttl = findViewById(R.id.ttlNumber);
		final AppCompatEditText edtSearch = findViewById(R.id.edtNumber);
		edtSearch.addTextChangedListener(new EditTextWatcher(this, ttl, edtSearch, 0));
		RadioGroup radSearch = findViewById(R.id.radT);
		radSearch.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The input layout is made visible on the first radio selection. Each ID type
				// passes its own parameters to Utility.setEditFilter and sets its own hint, but
				// text already typed is not cleared.
				ttl.setVisibility(View.VISIBLE);
				if (checkedId == R.id.radAAdhar) {
					Utility.setEditFilter(edtSearch, 12, "number", true, false);
					edtSearch.setHint(getString(R.string.enter_aadhar_id));
				} else if (checkedId == R.id.radNid) {
					Utility.setEditFilter(edtSearch, 20, "number", true, false);
					edtSearch.setHint(getString(R.string.enter_unique_id));
				} else if (checkedId == R.id.radMobile) {
					Utility.setEditFilter(edtSearch, 10, "number", true, false);
					edtSearch.setHint(getString(R.string.enter_mobile_number));
				}
			}
		});
	}
	/**
	 * Dispatches on the tab tag, and a tag that matches none of the three types does nothing.
	 */
	private void loginClick(String tagName) {
		if (LoginTypeEnum.ServiceProvider.equalsName(tagName)) {
			onSPLoginClick();
		} else if (LoginTypeEnum.Individual.equalsName(tagName)) {
			onIndiviualClick();
		} else if (LoginTypeEnum.ChemistReport.equalsName(tagName)) {
			onChemRClick();
		}
	}
	/**
	 * Checks only that some ID was typed, then starts the shared reference-data chain at states.
	 * The record search itself runs later, from onResponse, once the questions step finishes with
	 * loginType set to Individual.
	 */
	private void onIndiviualClick() {
		// The dialog opens before validation, which is why the empty-input branch below dismisses
		// it again.
		showProgressDialog();
		loginType = LoginTypeEnum.Individual.toString();
		RadioGroup radSearch = findViewById(R.id.radT);
		TextInputLayout ttl = findViewById(R.id.ttlNumber);
		AppCompatEditText edtSearch = findViewById(R.id.edtNumber);
		edtSearch.addTextChangedListener(new EditTextWatcher(this, ttl, edtSearch, 0));
		int selectedSearch = radSearch.getCheckedRadioButtonId();
		if (Utility.isValidString(edtSearch.getText().toString().trim())) {
			if (Utility.isNetworkAvailable(this)) {
				TBWebserviceUtil tbWebserviceUtil = new TBWebserviceUtil(this, this);
				tbWebserviceUtil.getStates(TaskId.TASK_ID_GET_STATE);
			} else {
				// showToastMessageError also closes the progress dialog opened above.
				showToastMessageError(getString(R.string.internet_required_for_search));
			}
		} else {
			dismissProgress();
			// The error text follows the checked ID type, and if no radio is checked no error is
			// set.
			if (selectedSearch == R.id.radAAdhar) {
				ttl.setError(getString(R.string.enter_aadhar_id));
			} else if (selectedSearch == R.id.radNid) {
				ttl.setError(getString(R.string.enter_unique_id));
			} else if (selectedSearch == R.id.radMobile) {
				ttl.setError(getString(R.string.enter_mobile_number));
			}
		}
	}
	/**
	 * Checks only that the mobile field is not empty before opening the OTP dialog. No request is
	 * sent until a code is submitted there.
	 */
	private void onChemRClick() {
		loginType = LoginTypeEnum.ChemistReport.toString();
		TextInputLayout ttlNumber = findViewById(R.id.ttlMobileNumber);
		AppCompatEditText edtNumber = findViewById(R.id.edtMobileNumber);
		edtNumber.addTextChangedListener(new EditTextWatcher(this, ttlNumber, edtNumber, 0));
		Utility.setEditFilter(edtNumber, 10, "number", false, false);
		if (Utility.isValidString(edtNumber.getText().toString().trim())) {
			showReqOTP();
		} else {
			ttlNumber.setError(getString(R.string.please_enter_valid_number));
		}


	}
	private void showReqOTP() {
		RequestOTPDialog requestOTPDialog = new RequestOTPDialog(this);
		// isFinishing keeps the dialog from being shown over an activity that is already closing.
		if (!isFinishing() && !requestOTPDialog.isShowing()) {
			requestOTPDialog.show();
		}
	}
	/**
	 * This chain starts at districts instead of states. The later steps follow the same onResponse
	 * path, and because loginType is still ChemistReport, the questions step ends in
	 * goToMainActivity with ISLOGIN saved as true.
	 */
	private void chemLogin() {
		if (Utility.isNetworkAvailable(this)) {
			showProgressDialog();
			TBWebserviceUtil tbWebserviceUtil = new TBWebserviceUtil(this, this);
			tbWebserviceUtil.getDistricts(TaskId.TASK_ID_GET_DISTRICT);
		} else {
			showToastMessageError(getString(R.string.no_network));
		}
	}
	/**
	 * Called on the UI thread after the questions step for an Individual login. The checked radio
	 * picks the JSON field name: radNid with input ABC12 gives key nikshayId and value ABC12. If
	 * no radio is checked, key stays empty and the request carries an empty where object.
	 */
	private void onIndiviualSearch() {
		loginType = LoginTypeEnum.Individual.toString();
		RadioGroup radSearch = findViewById(R.id.radT);
		TextInputLayout ttl = findViewById(R.id.ttlNumber);
		AppCompatEditText edtSearch = findViewById(R.id.edtNumber);
		edtSearch.addTextChangedListener(new EditTextWatcher(this, ttl, edtSearch, 0));
		String value = "", key = "";
		int selectedSearch = radSearch.getCheckedRadioButtonId();
		if (selectedSearch == R.id.radAAdhar) {
			key = "aadharId";
		} else if (selectedSearch == R.id.radNid) {
			key = "nikshayId";
		} else if (selectedSearch == R.id.radMobile) {
			key = "mobile";
		}
		value = edtSearch.getText().toString().trim();
		// Empty input sends no request.
		if (Utility.isValidString(edtSearch.getText().toString().trim())) {
			if (Utility.isNetworkAvailable(this)) {
				searchHealthcardOnline(key, value);
			} else {
				showToastMessageError(getString(R.string.internet_required_for_search));
			}
		}
	}
	/**
	 * Builds a body such as {"where":{"mobile":"12345"}}. Stored patients are cleared first, so
	 * after the search only the returned records remain. The reply comes back as
	 * TASK_ID_INDIVIDUAL_SEARCH, and a JSON error is passed to Utility.catchException without
	 * sending anything.
	 */
	private void searchHealthcardOnline(String key, String value) {
		try {
			RealmController realmController = new RealmController();
			realmController.clearPatient();
			JSONObject postObject = new JSONObject();
			JSONObject whereObject = new JSONObject();
			if ("mobile".equals(key)) {
				whereObject.put("mobile", value);
			} else if ("aadharId".equals(key)) {
				whereObject.put("aadharId", value);
			} else if ("nikshayId".equals(key)) {
				whereObject.put("nikshayId", value);
			}
			postObject.put("where", whereObject);
			TBWebserviceUtil tbWebserviceUtil = new TBWebserviceUtil(this, this);
			tbWebserviceUtil.getIndividualLogin(TaskId.TASK_ID_INDIVIDUAL_SEARCH, postObject);
		} catch (Exception e) {
			Utility.catchException(e);
		}
	}
	/**
	 * Starts a session without credentials. Preferences and Realm are wiped again before reference
	 * data loads from states onward. At the questions step the skipLogin type falls through to
	 * goToMainActivity, which saves ISLOGIN as false.
	 */
	private void skipLogin() {
		loginType = LoginTypeEnum.skipLogin.toString();
		Utility.hideSoftKeyboard(MainLoginActivity.this);
		SharePrefUtil.clearValues(MainLoginActivity.this);
		RealmController realmController = new RealmController();
		realmController.clearRealm(this);
		// The progress dialog only appears with a network connection, but the states request is
		// sent either way.
		if (Utility.isNetworkAvailable(this)) {
			showProgressDialog();
		}
		TBWebserviceUtil tbWebserviceUtil = new TBWebserviceUtil(this, this);
		tbWebserviceUtil.getStates(TaskId.TASK_ID_GET_STATE);
	}
	private void onSPLoginClick() {
		loginType = LoginTypeEnum.ServiceProvider.toString();
		EditText edtUserName = findViewById(R.id.edtName);
		EditText edtPassword = findViewById(R.id.edtPassword);
		Utility.hideSoftKeyboard(MainLoginActivity.this);
		// Only the stored userId is removed, before validation, so an earlier id does not remain
		// while the new attempt is running.
		SharePrefUtil.clearValue(MainLoginActivity.this, "userId");
		boolean isValid = validateFields();
		if (isValid) {
			if (Utility.isNetworkAvailable(this)) {
				showProgressDialog();
				userLogin(edtUserName.getText().toString().trim(), edtPassword.getText().toString().trim());
			} else {
				showToastMessageError(getString(R.string.no_network));
			}
		}
	}
	private void showProgressDialog() {
		// Not cancelable by back or an outside touch, so it stays up until dismissProgress, an
		// error toast or onDestroy closes it.
		progressDialog = new ProgressDialog(MainLoginActivity.this);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setCancelable(false);
		progressDialog.setMessage(getString(R.string.loading));
		progressDialog.show();
	}
	/**
	 * Checks both fields every time instead of stopping at the first failure, so both errors can
	 * show together. A field that passes has its earlier error cleared by setting null.
	 */
	private boolean validateFields() {
		TextInputLayout ttlEdtUserName = findViewById(R.id.ttlName);
		TextInputLayout ttlEdtPassword = findViewById(R.id.ttlPassword);
		EditText edtUserName = findViewById(R.id.edtName);
		EditText edtPassword = findViewById(R.id.edtPassword);
		String strUserName = edtUserName.getText().toString().trim();
		String strPass = edtPassword.getText().toString().trim();
		boolean isValid = true;
		if (!Utility.isValidString(strUserName)) {
			isValid = false;
			ttlEdtUserName.setError(getResources().getString(R.string.error_username));
		} else {
			ttlEdtUserName.setError(null);
		}
		if (!Utility.isValidString(strPass)) {
			isValid = false;
			ttlEdtPassword.setError(getResources().getString(R.string.error_password));
		} else {
			ttlEdtPassword.setError(null);
		}
		return isValid;
	}
	/**
	 * Sends the trimmed credentials as JSON. The result arrives as TASK_ID_USER_LOGIN, and
	 * onResponse passes both success and failure for this task to parseUserLoginResponse.
	 */
	private void userLogin(String userName, String password) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.setMessage(getString(R.string.loading));
		}
		JSONObject postObject = new JSONObject();
		try {
			postObject.put("username", userName);
			postObject.put("password", password);
		} catch (JSONException e) {
			Utility.catchException(e);
		}
		TBWebserviceUtil tbWebserviceUtil = new TBWebserviceUtil(this, this);
		tbWebserviceUtil.userLogin(TaskId.TASK_ID_USER_LOGIN, postObject);
	}
	private void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
	/**
	 * Final step for the service provider, chemist and skip paths. ISLOGIN is saved as false only
	 * for skipLogin and true otherwise. Finishing this activity keeps back from returning to the
	 * login screen.
	 */
	private void goToMainActivity() {
		dismissProgress();
		SharePrefUtil.saveLastSyncDate(MainLoginActivity.this);
		if (LoginTypeEnum.skipLogin.equalsName(loginType)) {
			SharePrefUtil.saveISLOGIN(MainLoginActivity.this, false);
		} else {
			SharePrefUtil.saveISLOGIN(MainLoginActivity.this, true);
		}
		SharePrefUtil.saveUserLoginType(this, loginType);
		Intent intent = new Intent(getApplicationContext(), MainActivity.class);
		startActivity(intent);
		finish();
	}
	/**
	 * Used when the individual search returns exactly one record. That record's aadharId and
	 * nikshayId are saved, and optString stores an empty string for any key the record lacks.
	 */
	private void goToMainIndividualActivity(JSONArray jsonArray) {
		dismissProgress();
		SharePrefUtil.saveLastSyncDate(MainLoginActivity.this);
		SharePrefUtil.saveISLOGIN(MainLoginActivity.this, true);
		if (jsonArray != null && jsonArray.length() > 0) {
			JSONObject jsonObject = jsonArray.optJSONObject(0);
			if (jsonObject != null) {
				SharePrefUtil.saveIndividualAAdharId(MainLoginActivity.this, jsonObject.optString("aadharId"));
				SharePrefUtil.saveIndividualNikshayId(MainLoginActivity.this, jsonObject.optString("nikshayId"));
			}

		}
		SharePrefUtil.saveUserLoginType(this, loginType);
		Intent intent = new Intent(getApplicationContext(), MainActivity.class);
		startActivity(intent);
		finish();
	}
	/**
	 * Every error path goes through here, so it also closes the progress dialog. Posting to the UI
	 * thread lets web callbacks call it whatever thread delivers them.
	 */
	private void showToastMessageError(String strMsg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dismissProgress();
				Utility.showToastMessage(MainLoginActivity.this, strMsg);
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Dismissed here so the dialog is not left attached to the window of a destroyed activity.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}
	private void catchException(Exception e) {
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
	/**
	 * isBackRequired is true, so choosing cancel on the update dialog sends the user to the home
	 * screen and closes this activity.
	 */
	@Override
	public void onUpdateNeeded(boolean updateNeeded) {
		if (updateNeeded) {
			showDialog(this, "New Version Available", true);
		}
	}
	private void initializeFirebase() {
		ForceUpdateChecker.with(this).onUpdateNeeded(this).check();
	}

	/**
	 * Neither back nor an outside touch closes this dialog, so the user must pick a button. Update
	 * opens the store listing, and if no app handles that intent the exception is logged. In both
	 * cases this activity finishes.
	 */
	private void showDialog(Activity mActivity, String message, boolean isBackRequired) {
		final Dialog dialog = new Dialog(mActivity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(R.layout.dialog);
		TextView textDialog = dialog.findViewById(R.id.text_dialog);
		textDialog.setText(message);
		Button yesButton = dialog.findViewById(R.id.btnYes);
		yesButton.setText(getString(R.string.update_version));
		Button noButton = dialog.findViewById(R.id.btnNo);
		noButton.setText(getString(R.string.cancel));
		noButton.setVisibility(View.VISIBLE);
		noButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utility.animateView(v);
				dialog.dismiss();
				if (isBackRequired) {
					Intent startMain = new Intent(Intent.ACTION_MAIN);
					startMain.addCategory(Intent.CATEGORY_HOME);
					startActivity(startMain);
					finish();
				}
			}
		});
		yesButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utility.animateView(v);
				dialog.dismiss();
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.app.tbmukt")));
				} catch (ActivityNotFoundException e) {
					Utility.catchException(e);
				}
				finish();
			}
		});
		dialog.show();
	}
	private void reqGPSLOC() {
		// The tracker is built only for what its constructor does, and no reference to it is kept.
		new TBGPSLocationTrack(this, null, REQ_LOCATION_SETTINGS);
	}

	/**
	 * One dispatcher for every request this screen sends. A failure on any task except user login
	 * ends the chain with a server error toast. User login failures go to parseUserLoginResponse
	 * so the server's own message can be shown. Each success branch sends the next request, so
	 * adding a step means inserting a branch and changing the task id the previous branch asks
	 * for.
	 */
	@Override
	public void onResponse(Integer taskId, String response, boolean isSuccess) {
		if (!isSuccess && !taskId.equals(TaskId.TASK_ID_USER_LOGIN)) {
			showToastMessageError(getString(R.string.server_error));
		} else if (taskId.equals(TaskId.TASK_ID_USER_LOGIN)) {
			parseUserLoginResponse(response, isSuccess);
		} else if (taskId.equals(TaskId.TASK_ID_GET_STATE)) {
			setProgressMsg(getString(R.string.loading_districts));
			TBWebserviceUtil tbWebserviceUtil = new TBWebserviceUtil(this, this);
			tbWebserviceUtil.getDistricts(TaskId.TASK_ID_GET_DISTRICT);
		} else if (taskId.equals(TaskId.TASK_ID_GET_DISTRICT)) {
			setProgressMsg(getString(R.string.loading_blocks));
			TBWebserviceUtil tbWebserviceUtil = new TBWebserviceUtil(this, this);
			tbWebserviceUtil.getBlocks(TaskId.TASK_ID_GET_BLOCK);
		} else if (taskId.equals(TaskId.TASK_ID_GET_BLOCK)) {
			setProgressMsg(getString(R.string.loading_facilities));
			TBWebserviceUtil tbWebserviceUtil = new TBWebserviceUtil(this, this);
			tbWebserviceUtil.getVillages(TaskId.TASK_ID_GET_VILLAGES);
		} else if (taskId.equals(TaskId.TASK_ID_GET_VILLAGES)) {
			setProgressMsg(getString(R.string.loading));
			TBWebserviceUtil tbWebserviceUtil = new TBWebserviceUtil(this, this);
			tbWebserviceUtil.getFacilities(TaskId.TASK_ID_GET_FACILITIES);
		}else if (taskId.equals(TaskId.TASK_ID_GET_FACILITIES)) {
			setProgressMsg(getString(R.string.loading));
			TBWebserviceUtil tbWebserviceUtil = new TBWebserviceUtil(this, this);
			tbWebserviceUtil.getContact(TaskId.TASK_ID_GET_CONTACTS);
		} else if (taskId.equals(TaskId.TASK_ID_GET_CONTACTS)) {
			// This step leaves the progress message unchanged and goes straight on to forms.
			TBWebserviceUtil tbWebserviceUtil = new TBWebserviceUtil(this, this);
			tbWebserviceUtil.getForms(TaskId.TASK_ID_GET_FORM);
		} else if(taskId.equals(TaskId.TASK_ID_GET_FORM)) {
			setProgressMsg(getString(R.string.loading));
			TBWebserviceUtil tbWebserviceUtil = new TBWebserviceUtil(this, this);
			tbWebserviceUtil.getQuestions(TaskId.TASK_ID_GET_QUESTION);
		} else if (taskId.equals(TaskId.TASK_ID_GET_QUESTION)) {
			// In the first two branches this message is replaced at once. ServiceProvider goes on
			// to patients and then question answers. Individual runs the search on the UI thread.
			// Every other type, such as skipLogin and ChemistReport, finishes here.
			setProgressMsg(getString(R.string.loading_patients));
			if (LoginTypeEnum.ServiceProvider.equalsName(loginType)) {
				setProgressMsg(getString(R.string.loading));
				TBWebserviceUtil tbWebserviceUtil = new TBWebserviceUtil(this, this);
				tbWebserviceUtil.getPatient(TaskId.TASK_ID_GET_PATIENT);
			} else if (LoginTypeEnum.Individual.equalsName(loginType)) {
				setProgressMsg(getString(R.string.loading));
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						onIndiviualSearch();
					}
				});

			} else {
				goToMainActivity();
			}
		} else if (taskId.equals(TaskId.TASK_ID_GET_PATIENT)) {
			setProgressMsg(getString(R.string.loading));
			TBWebserviceUtil tbWebserviceUtil = new TBWebserviceUtil(this, this);
			tbWebserviceUtil.getQuestionResponse(TaskId.TASK_ID_GET_QUESTION_ANSWERS);
		}
		else if(taskId.equals(TaskId.TASK_ID_GET_QUESTION_ANSWERS)) {
			goToMainActivity();
		} else if (taskId.equals(TaskId.TASK_ID_INDIVIDUAL_SEARCH)) {
			dismissProgress();
			if (isSuccess && response!=null) {
				try {
					JSONArray jsonArray = new JSONArray(response);
					if (jsonArray.length() > 1) {
						goToIndividualReport();
					} else if (jsonArray.length() == 0) {
						showToastMessageError(getString(R.string.no_patient_forund));
					} else {
						goToMainIndividualActivity(jsonArray);
					}
				} catch (JSONException e) {
					Utility.catchException(e);
				}
			}

		}
	}
	/**
	 * Passes the key and value used in the search, chosen by the checked radio, along with a
	 * fromAct marker of individualLogin. Unlike the single-record path, this activity is not
	 * finished, so back returns to the login screen.
	 */
	private void goToIndividualReport() {
		RadioGroup radSearch = findViewById(R.id.radT);
		EditText edtSearch = findViewById(R.id.edtNumber);
		Intent intent = new Intent(MainLoginActivity.this, PatientSearchListActivity.class);
		if (radSearch.getCheckedRadioButtonId() == R.id.radMobile) {
			intent.putExtra("key", "mobile");
			intent.putExtra("value", edtSearch.getText().toString().trim());
		} else if (radSearch.getCheckedRadioButtonId() == R.id.radAAdhar) {
			intent.putExtra("key", "aadharId");
			intent.putExtra("value", edtSearch.getText().toString().trim());
		} else if (radSearch.getCheckedRadioButtonId() == R.id.radNid) {
			intent.putExtra("key", "nikshayId");
			intent.putExtra("value", edtSearch.getText().toString().trim());
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		SharePrefUtil.saveUserLoginType(this,LoginTypeEnum.Individual.toString());
		intent.putExtra("fromAct","individualLogin");
		startActivity(intent);
	}
	/**
	 * Changes the text only, and does nothing when no dialog has been created yet.
	 */
	private void setProgressMsg(String msg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (progressDialog != null) {
					progressDialog.setMessage(msg);
				}
			}
		});

	}
	/**
	 * A login is valid only when the body has a user object whose status is true. In that case the
	 * raw response is saved to Realm and the states request starts the chain. A reply like
	 * {"user":{"status":false}}, or one with no user object, shows the inactive-user alert
	 * instead.
	 */
	private void parseUserLoginResponse(String response, boolean isSuccess) {
		try {
			if (isSuccess) {
				boolean isValid = false;
				if (Utility.isValidString(response)) {
					JSONObject jsonObject = new JSONObject(response);
					if(jsonObject.optJSONObject("user") != null){
						isValid = jsonObject.optJSONObject("user").optBoolean("status");
						if (isValid) {
							RealmController realmController = new RealmController();
							realmController.saveUserResponse(this, response);
						}
					}
				}
				// Copied into an effectively final local so the Runnable below can read it.
				boolean finalIsValid = isValid;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (finalIsValid) {
							setProgressMsg(getString(R.string.loading_states));
							TBWebserviceUtil tbWebserviceUtil = new TBWebserviceUtil(MainLoginActivity.this, MainLoginActivity.this);
							tbWebserviceUtil.getStates(TaskId.TASK_ID_GET_STATE);
						} else {
							showMessageAlert("userInactiveError");
						}
					}
				});
			} else {
				// For a failed login, error.message from the body is shown when present, otherwise
				// a generic invalid-login text. Any parse exception leads to a server error toast.
				String errorMsg = "";
				if (Utility.isValidString(response) && Utility.isValidString(response)) {
					JSONObject jsonObject = new JSONObject(response);
					if(jsonObject.optJSONObject("error") !=null){
						errorMsg = jsonObject.optJSONObject("error").optString("message");
					}

				}
				if (Utility.isValidString(errorMsg)) {
					showToastMessageError(errorMsg);
				} else {
					showToastMessageError(getString(R.string.login_not_valid));
				}
			}
		} catch (Exception e) {
			Utility.catchException(e);
			showToastMessageError(getString(R.string.server_error));
		}
	}
	/**
	 * The back key is consumed and outside taps are ignored, so only OK closes this dialog. The
	 * literal userInactiveError is a marker mapped to a localized string, and any other non-empty
	 * text is shown as given.
	 */
	private void showMessageAlert(String message) {
		dismissProgress();
		Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.setOnKeyListener(new Dialog.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface arg0, int keyCode,
								 KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					return true; // Do not go back
				}
				return false;
			}
		});

		dialog.setContentView(R.layout.dialog);
		TextView textDialog = dialog.findViewById(R.id.text_dialog);
		if ("userInactiveError".equalsIgnoreCase(message)) {
			textDialog.setText(getString(R.string.inactive_user));
		} else if (Utility.isValidString(message)) {
			textDialog.setText(message);
		}
		Button yesButton = dialog.findViewById(R.id.btnYes);
		yesButton.setText(getString(R.string.ok));
		yesButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Utility.animateView(view);
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	/**
	 * Request-level failures stop whatever step was running. The request layer's message is shown
	 * if present, otherwise a server error text, and the chain does not resume.
	 */
	@Override
	public void onFailure(Integer taskId, Throwable e, String finalMsg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (Utility.isValidString(finalMsg)) {
					showToastMessageError(finalMsg);
				} else {
					showToastMessageError(getString(R.string.server_error));
				}
			}
		});

	}

	private void verifyOtp(String otp) {
		chemLogin();
	}

	/**
	 * OTP dialog built from act_otp that shows itself from its constructor. Submitting a
	 * six-character code closes it and calls verifyOtp, and the five-minute countdown closes it
	 * when time runs out.
	 */
	private class RequestOTPDialog extends Dialog {
		RequestOTPDialog(final Context context) {
			super(context);
			dismiss();
			ContextThemeWrapper ctw = new ContextThemeWrapper(context, R.style.app_custom_dialog_theme);
			LayoutInflater inflater = LayoutInflater.from(context);
			final View view = inflater.inflate(R.layout.act_otp, null);

			TextView tvOtp = view.findViewById(R.id.tvOtp);
			TextInputLayout ttlOTP = view.findViewById(R.id.ttlOTP);
			AppCompatEditText edtOTP = view.findViewById(R.id.edtOP);
			edtOTP.addTextChangedListener(new EditTextWatcher(context, ttlOTP, edtOTP, 0));
			startTimer(tvOtp);
			setCanceledOnTouchOutside(false);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			view.findViewById(R.id.btnSubmit).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					String strOTP = edtOTP.getText().toString().trim();

					// Rejects an empty code or any length other than six: 12345 has five
					// characters, so it shows the error and keeps the dialog open.
					if (!Utility.isValidString(strOTP) || strOTP.length() != 6) {
						ttlOTP.setError(getString(R.string.please_enter_otp));
					} else {
						dismiss();
						if (Utility.isNetworkAvailable(context)) {
							verifyOtp(strOTP);
						} else {
							Utility.showToastMessage(MainLoginActivity.this, getString(R.string.no_network));
						}
					}

				}
			});

			setContentView(view);
			AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
			builder.setView(view);
			builder.create();
			setCanceledOnTouchOutside(false);
			if (isShowing()) {
				dismiss();
			} else {
				show();
			}
		}

		/**
		 * Worked tick: at 125000 ms remaining, toMinutes is 2 and whole hours add 0 minutes, so
		 * minutes is 2, and seconds is 125 minus 120, or 5, showing OTP - 02:05. Subtracting whole
		 * hours and whole minutes keeps each field below 60.
		 */
		void startTimer(final TextView mTextField) {
			// Five-minute countdown, ticking every second
			new CountDownTimer(300000L, 1000L) {
				public void onTick(long millisUntilFinished) {
					String v;
					v = String.format("%02d:%02d",
							TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
							TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
					mTextField.setText("OTP - " + v);
				}

				public void onFinish() {
					try {
						// isFinishing here belongs to the activity, so the dialog is dismissed
						// only while the activity is still alive. An exception from dismiss is
						// logged and not rethrown.
						if (!isFinishing()) {
							dismiss();
						}
					} catch (Exception e) {
						Utility.catchException(e);
					}
				}
			}.start();
		}


	}
}
