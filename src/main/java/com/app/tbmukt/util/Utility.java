package com.app.tbmukt.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.app.tbmukt.R;
import com.app.tbmukt.application.TBApplication;
import com.app.tbmukt.bean.ItemBean;
import com.app.tbmukt.bean.Questions;
import com.app.tbmukt.dataset.MyDataset;
import com.app.tbmukt.enums.LoginTypeEnum;
import com.app.tbmukt.fragment.HomeOptionsEnum;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers shared by the screens, services and adapters.
 */
public class Utility {

    private static final String TAG = "TBMukt";

    /**
     * Callers often pass String.valueOf(x), so the text "null" counts as no value, as does blank
     * text.
     */
    public static boolean isValidString(String value) {
        // null, "", "  " and " NULL " all give false. "0" gives true.
        return value != null && value.trim().length() > 0 && !"null".equalsIgnoreCase(value.trim());
    }

    /**
     * A coordinate given as String.valueOf(double); 0.0 is what an unset coordinate reads as.
     */
    public static boolean isValidStringLat(String value) {
        if (!isValidString(value)) {
            return false;
        }
        try {
            // " 0.0 ", "0" and "-0.0" all give false, since -0.0 == 0. Text that is not a number
            // also gives false.
            return Double.parseDouble(value.trim()) != 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Logs a caught exception; callers carry on after it.
     */
    public static void catchException(Throwable throwable) {
        if (throwable != null) {
            // A null message is logged as the text "null". Passing the throwable also logs its
            // stack trace.
            Log.e(TAG, String.valueOf(throwable.getMessage()), throwable);
        }
    }

    /**
     * Short fade-in played on a tapped view.
     */
    public static void animateView(View view) {
        if (view != null) {
            // The view goes from 40% to full opacity over 200 ms. The view's own alpha property is
            // not changed.
            AlphaAnimation animation = new AlphaAnimation(0.4f, 1.0f);
            animation.setDuration(200);
            view.startAnimation(animation);
        }
    }

    public static void hideSoftKeyboard(Activity activity) {
        hideSoftKeyboard(activity, null);
    }

    /**
     * Hides the keyboard shown for view, or for the focused view when view is null.
     */
    public static void hideSoftKeyboard(Activity activity, View view) {
        if (activity == null) {
            return;
        }
        View target = view != null ? view : activity.getCurrentFocus();
        // With no focused view, the decor view's token is used. It belongs to the same window, so
        // the keyboard still hides.
        if (target == null) {
            target = activity.getWindow().getDecorView();
        }
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(target.getWindowToken(), 0);
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // This is null when there is no active network, and Host.noNetwork relies on that. A
        // network that is only connecting counts as unavailable.
        NetworkInfo networkInfo = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Safe to call from any thread: the toast is posted to the activity's UI thread.
     */
    public static void showToastMessage(final Activity activity, final String message) {
        if (activity == null || message == null) {
            return;
        }
        // runOnUiThread runs at once when the caller is already on the UI thread. Otherwise it
        // queues the toast.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Logs an event named after the action, with category, action and label as parameters. Does
     * nothing when analytics has not been set up by TBApplication.
     */
    public static void firebaseLogEvent(String action, String category, String label) {
        FirebaseAnalytics firebaseAnalytics = TBApplication.getFirebaseAnalytics();
        if (firebaseAnalytics != null && action != null) {
            Bundle bundle = new Bundle();
            bundle.putString("category", category);
            bundle.putString("action", action);
            bundle.putString("label", label);
            // Event names may hold only letters, digits and underscores.
            firebaseAnalytics.logEvent(action.replaceAll("[^A-Za-z0-9]+", "_").replaceAll("^_+|_+$", ""), bundle);
        }
    }

    /**
     * Stores the language code ("en" or "hi") under "language" and applies it to the resources of
     * the context and of the application.
     */
    public static void saveLanguage(Context context, String language) {
        if (context == null || language == null) {
            return;
        }
        SharePrefUtil.saveLanguage(context, language);
        // The language code is used as given, for example "hi".
        Locale locale = new Locale(language);
        applyLocale(context.getResources(), locale);
        // The application's resources are updated too, so strings loaded through it follow the new
        // language. This is skipped when the context already is the application.
        if (context.getApplicationContext() != null && context.getApplicationContext() != context) {
            applyLocale(context.getApplicationContext().getResources(), locale);
        }
    }

    private static void applyLocale(Resources resources, Locale locale) {
        // The change is made on a copy, so the live configuration changes only through
        // updateConfiguration.
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    public static boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            // Since Android O this lists only the app's own services, which is all this check
            // needs. Integer.MAX_VALUE removes the count limit.
            for (ActivityManager.RunningServiceInfo service : activityManager.getRunningServices(Integer.MAX_VALUE)) {
                if (serviceClass.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void clearEdit(EditText editText) {
        if (editText != null) {
            editText.setText("");
        }
    }

    public static void clearTTLErr(TextInputLayout textInputLayout) {
        if (textInputLayout != null) {
            textInputLayout.setError(null);
        }
    }

    /**
     * Limits the text to maxLength characters. With setInputType the keyboard type is set too:
     * numbers for "number", text otherwise. Other than "number" input takes letters and spaces
     * only when alphabetsOnly, else letters, digits and spaces.
     */
    public static void setEditFilter(EditText editText, int maxLength, String inputType, boolean setInputType, boolean alphabetsOnly) {
        if (editText == null) {
            return;
        }
        boolean isNumber = "number".equals(inputType);
        if (setInputType) {
            editText.setInputType(isNumber ? InputType.TYPE_CLASS_NUMBER : InputType.TYPE_CLASS_TEXT);
        }
        // setFilters replaces any filters set earlier, including a maxLength from the layout.
        InputFilter lengthFilter = new InputFilter.LengthFilter(maxLength);
        if (isNumber) {
            // Number fields get no character filter. The keyboard type is their only restriction,
            // and only when setInputType is true.
            editText.setFilters(new InputFilter[]{lengthFilter});
        } else if (alphabetsOnly) {
            editText.setFilters(new InputFilter[]{lengthFilter, new InputFilterAlphabets()});
        } else {
            editText.setFilters(new InputFilter[]{lengthFilter, new InputFilterAlphaNumeric()});
        }
    }

    /**
     * Shows a field label with the required-field star: blue, or red when isError.
     */
    public static void setTextView(String label, TextView textView, boolean isError) {
        if (textView != null) {
            // The label is parsed as HTML as well, so any '<' or '&' in it is read as markup.
            textView.setText(Html.fromHtml(label + (isError ? Constants.ASTERIK_SIGN_ERROR : Constants.ASTERIK_SIGN)));
        }
    }

    /**
     * True when the field holds a value.
     */
    public static boolean validateEditText(EditText editText) {
        return editText != null && isValidString(editText.getText().toString());
    }

    public static boolean isValidEmaillId(String email) {
        return isValidString(email) && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    /**
     * Reads a question definition; each key of the JSON is the Questions property of that name.
     */
    public static Questions getQuestion(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        Questions questions = new Questions();
        // Missing keys read as "" for text, 0 for numbers and false for flags. The exceptions are
        // enable, which defaults to true, and maxValue, which defaults to 0.
        questions.setTitle(jsonObject.optString("title"));
        questions.setHindiTitle(jsonObject.optString("hindiTitle"));
        questions.setDescription(jsonObject.optString("description"));
        questions.setDisplayOrder(jsonObject.optInt("displayOrder"));
        questions.setQuestNum(jsonObject.optInt("questNum"));
        questions.setType(jsonObject.optString("type"));
        questions.setInputType(jsonObject.optString("inputType"));
        questions.setMaxValueLength(jsonObject.optInt("maxValueLength"));
        questions.setMaxValue(jsonObject.optDouble("maxValue", 0));
        questions.setOptionValues(jsonObject.optString("optionValues"));
        questions.setPlaceHolder(jsonObject.optString("placeHolder"));
        questions.setApiModel(jsonObject.optString("apiModel"));
        questions.setRequired(jsonObject.optBoolean("required"));
        questions.setEnable(jsonObject.optBoolean("enable", true));
        questions.setVisibility(jsonObject.optBoolean("visibility"));
        return questions;
    }

    /**
     * The current moment in UTC, e.g. 2020-05-07T10:15:30.000Z, for createdAt and updatedAt.
     */
    public static String getTodaysDate() {
        // new DateTime() is local time, and withZoneUTC shifts the printed instant. For example,
        // 15:45:30 at +05:30 prints as 10:15:30Z.
        return DateTimeFormat.forPattern(Constants.utc_format1).withZoneUTC().print(new DateTime());
    }

    /**
     * Today's date at midnight, e.g. 2020-05-07T00:00:00.000Z, the form of the stored dates.
     */
    public static String getSyncTodaysDate() {
        // This is printed in the device's zone, so the day is the local day. Just after midnight
        // at +05:30 it is already the new day, while UTC is still on the previous one.
        return DateTimeFormat.forPattern(Constants.format4_).withLocale(Locale.ENGLISH).print(new DateTime());
    }

    /**
     * The local calendar day of date at 00:00 UTC. FormActivity writes dataCollectedDate as the
     * day chosen followed by T00:00:00.000Z, so stored dates of that day equal this value.
     */
    public static Date getDateWithTimeZone(Date date) {
        // For example, 2020-05-07 01:00 at +05:30 (2020-05-06T19:30Z in UTC) gives
        // 2020-05-07T00:00:00.000Z.
        return new LocalDate(date).toDateTimeAtStartOfDay(DateTimeZone.UTC).toDate();
    }

    public static double round(double value, int places) {
        // BigDecimal.valueOf uses the double's shortest decimal text, so 2.675 rounds to 2.68 at 2
        // places. HALF_UP rounds away from zero, so -2.5 at 0 places gives -3.
        return BigDecimal.valueOf(value).setScale(places, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * Drops the local sync flags, which the server does not keep.
     */
    public static JSONObject removeFields(JSONObject jsonObject) {
        if (jsonObject != null) {
            // The keys are removed from the passed object itself, and that same object is
            // returned.
            jsonObject.remove("isSync");
            jsonObject.remove("isUpdate");
        }
        return jsonObject;
    }

    /**
     * Rewrites the dates of a stored row, which Gson writes in its default form (e.g. "May 7,
     * 2020, 5:30:00 AM"), as UTC ISO text (2020-05-07T00:00:00.000Z) for the server.
     */
    public static JSONObject formatDateRequest(Context context, JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        // Parsing uses the device's default time zone. On a +05:30 device, "May 7, 2020, 5:30:00
        // AM" becomes 2020-05-07T00:00:00.000Z.
        DateFormat gsonFormat = DateFormat.getDateTimeInstance(DateFormat.DEFAULT, DateFormat.DEFAULT, Locale.US);
        SimpleDateFormat utcFormat = new SimpleDateFormat(Constants.utc_format1, Locale.ENGLISH);
        utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The keys are collected before any value is replaced, so the loop never changes the
        // object it is iterating.
        List<String> keys = new ArrayList<>();
        Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            keys.add(iterator.next());
        }
        try {
            for (String key : keys) {
                Object value = jsonObject.opt(key);
                // Only top-level string values are converted. Numbers, nested objects and arrays
                // are left as they are.
                if (value instanceof String) {
                    ParsePosition position = new ParsePosition(0);
                    Date date = gsonFormat.parse((String) value, position);
                    // A failed parse returns null here instead of throwing. Text that only begins
                    // with a date is not fully consumed, so it stays unchanged.
                    if (date != null && position.getIndex() == ((String) value).length()) {
                        jsonObject.put(key, utcFormat.format(date));
                    }
                }
            }
        } catch (JSONException e) {
            catchException(e);
        }
        return jsonObject;
    }

    /**
     * The location as [{"lat": .., "lng": ..}]; without a location the stored last one is used,
     * and with neither the array is empty.
     */
    public static JSONArray getLatLong(Context context, Location location) {
        JSONArray jsonArray = new JSONArray();
        // The stored location is looked up only when there is a context. With no context and no
        // location, the array is empty.
        if (location == null && context != null) {
            location = SharePrefUtil.getLastLocation(context);
        }
        if (location != null) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("lat", location.getLatitude());
                jsonObject.put("lng", location.getLongitude());
                jsonArray.put(jsonObject);
            } catch (JSONException e) {
                catchException(e);
            }
        }
        return jsonArray;
    }

    public static int dpToPx(Context context, int dp) {
        return getPixelsFromDp(context, dp);
    }

    public static int getPixelsFromDp(Context context, float dp) {
        // For example, 10 dp at density 2.625 is 26.25, which rounds to 26 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * The home grid for the stored login type: the six information options for everyone, with
     * MyDataset's pictures, plus grievance reporting and PFMS for individuals and the chemist form
     * for chemists. Each id is the option's HomeOptionsEnum position.
     */
    public static ArrayList<ItemBean> getStatusFilterList(Context context) {
        ArrayList<ItemBean> list = new ArrayList<>();
        HomeOptionsEnum[] options = HomeOptionsEnum.values();
        // HomeOptionsEnum must list the six information options first, in MyDataset's order.
        // drawableArray must be at least as long as nameArray.
        for (int i = 0; i < MyDataset.nameArray.length; i++) {
            list.add(getItemBean(options[i], MyDataset.drawableArray[i]));
        }
        // A null context counts as no login type, which gives only the six information options.
        String loginType = context != null ? SharePrefUtil.getUserLoginType(context) : "";
        if (LoginTypeEnum.Individual.equalsName(loginType)) {
            list.add(getItemBean(HomeOptionsEnum.GReport, R.drawable.grievance));
            list.add(getItemBean(HomeOptionsEnum.Pfms, R.drawable.pfms));
        } else if (LoginTypeEnum.ChemistReport.equalsName(loginType)) {
            list.add(getItemBean(HomeOptionsEnum.ChemistForm, R.drawable.chemist_form));
        }
        return list;
    }

    private static ItemBean getItemBean(HomeOptionsEnum option, int image) {
        ItemBean itemBean = new ItemBean();
        itemBean.setId(option.toPosString());
        itemBean.setName(option.toString());
        itemBean.setImage(image);
        return itemBean;
    }
}
