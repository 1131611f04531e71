/*
 * Collects string constants for screen names and for the category, action and label of each user
 * event, with no methods or state. Callers use the values, not the names, so renaming a constant
 * is harmless, but editing a value changes the text that every caller passes on. In most event
 * groups the three strings are identical, and the groups noted below are where they differ.
 */
package com.app.tbmukt.util;

public class AnalyticsController {
    /**
     * Screen names follow no single style: some start with a slash, others are bare words or
     * contain spaces. Any code that matches or groups them by prefix must treat each value exactly
     * as written.
     */
    public static final String HEALTH_INFORMATION_LIST_SCREEN_VIEW = "/HeathCardInformationList";
    public static final String SPLASH_SCREEN_VIEW = "splash";
    public static final String LOGIN_SCREEN_VIEW = "Login";
    public static final String SEARCH_SCREEN_VIEW = "search screen view";
    public static final String REGISTRATION_SCREEN_VIEW = "/Registration";
    public static final String REPORT_SCREEN_VIEW = "/Report";

    public static final String USER_MANUAL = "UserManual";

    /**
     * These two events are declared category-first, then all actions, then all labels, unlike the
     * grouped triples further down. Within each event, category, action and label still share one
     * value.
     */
    public final static String EVENT_CATEGORY_PENDING_FOLLOWUP = "Pending Followup Report";
    public final static String EVENT_CATEGORY_RISK_FACTOR_ANALYSIS = "Risk Factor Analysis";

    public final static String EVENT_ACTION_PENDING_FOLLOWUP = "Pending Followup Report";
    public final static String EVENT_ACTION_RISK_FACTOR_ANALYSIS = "Risk Factor Analysis";

    public final static String EVENT_LABEL_PENDING_FOLLOWUP = "Pending Followup Report";
    public final static String EVENT_LABEL_RISK_FACTOR_ANALYSIS = "Risk Factor Analysis";



    /**
     * Same value as Constants.USER_ID, so the two can be used interchangeably wherever the string
     * itself is what matters.
     */
    public static final String USER_ID = "userId";
    /**
     * The settings and sync groups list action or label before category; the order has no effect
     * on the values.
     */
    public static final String EVENT_ACTION_SETTINGS = "Settings";
    public static final String EVENT_LABEL_SETTINGS = "Settings";

    public static final String EVENT_CATEGORY_SETTINGS = "Settings";
    public static final String EVENT_ACTION_SYNC_FROM_SERVER = "Sync Data from Server";

    public static final String EVENT_CATEGORY_SYNC_FROM_SERVER = "Sync Data from Server";

    public static final String EVENT_LABEL_SYNC_FROM_SERVER = "Sync Data from Server";

    public static final String EVENT_ACTION_SYNC_TO_SERVER = "Sync Data to Server";

    public static final String EVENT_CATEGORY_SYNC_TO_SERVER = "Sync Data to Server";

    public static final String EVENT_LABEL_SYNC_TO_SERVER = "Sync Data to Server";

    /**
     * Unlike most groups, the category here ("Navigation Menu") differs from the shared action and
     * label ("Navigation").
     */
    public static final String EVENT_CATEGORY_NAVIGATION_MENU = "Navigation Menu";
    public static final String EVENT_ACTION_NAVIGATION_MENU = "Navigation";
    public static final String EVENT_LABEL_NAVIGATION_MENU = "Navigation";

    public static final String EVENT_CATEGORY_HOME = "Home";
    public static final String EVENT_ACTION_HOME = "Home";
    public static final String EVENT_LABEL_HOME = "Home";

    /**
     * The category, action and label all hold "Login", the same text as LOGIN_SCREEN_VIEW, so the
     * screen name and the event strings cannot be told apart by text alone.
     */
    public static final String EVENT_CATEGORY_LOGIN = "Login";
    public static final String EVENT_ACTION_LOGIN = "Login";
    public static final String EVENT_LABEL_LOGIN = "Login";

    public static final String EVENT_CATEGORY_LOGOUT = "Logout";
    public static final String EVENT_ACTION_LOGOUT = "Logout";
    public static final String EVENT_LABEL_LOGOUT = "Logout";

    public static final String EVENT_CATEGORY_HEALTH_WORKER = "HealthWorker";
    public static final String EVENT_ACTION_HEALTH_WORKER = "HealthWorker";
    public static final String EVENT_LABEL_HEALTH_WORKER = "HealthWorker";

    public static final String EVENT_CATEGORY_HEALTHCARD_REGISTRATION = "New HealthCard Register";
    public static final String EVENT_ACTION_HEALTHCARD_REGISTRATION = "New HealthCard Register";
    public static final String EVENT_LABEL_HEALTHCARD_REGISTRATION = "New HealthCard Register";

    /**
     * The category "List Item" differs from the action and label "List Item Click". The label
     * constant is spelled EVENT_LABEl_ITEM_CLICK, so references must use that exact name.
     */
    public static final String EVENT_CATEGORY_ITEM_CLICK = "List Item";
    public static final String EVENT_ACTION_ITEM_CLICK = "List Item Click";
    public static final String EVENT_LABEl_ITEM_CLICK = "List Item Click";

    public static final String EVENT_CATEGORY_ADD = "Add";
    public static final String EVENT_ACTION_ADD = "Add";
    public static final String EVENT_LABEL_ADD = "Add";

    public static final String EVENT_CATEGORY_SEARCH = "Search";
    public static final String EVENT_ACTION_SEARCH = "Search";
    public static final String EVENT_LABEL_SEARCH = "Search";

    public static final String EVENT_CATEGORY_SEARCH_HEATHCARD = "Search Health Card";
    public static final String EVENT_ACTION_SEARCH_HEATHCARD = "Search Health Card";
    public static final String EVENT_LABEL_SEARCH_HEATHCARD = "Search Health Card";

    /**
     * The action and label constants carry SHOW_BACK in their names, while the category is
     * EVENT_CATEGORY_BACK; all three hold "Back".
     */
    public static final String EVENT_CATEGORY_BACK = "Back";
    public static final String EVENT_ACTION_SHOW_BACK = "Back";
    public static final String EVENT_LABEL_SHOW_BACK = "Back";

    public static final String EVENT_CATEGORY_INDIVIDUAL_LOGIN = "Individual Login";
    public static final String EVENT_ACTION_INDIVIDUAL_LOGIN = "Individual Login";
    public static final String EVENT_LABEL_INDIVIDUAL_LOGIN = "Individual Login";

    public static final String EVENT_CATEGORY_VIEW_HISIORY = "View History";
    public static final String EVENT_ACTION_VIEW_HISIORY = "View History";
    public static final String EVENT_LABEL_VIEW_HISIORY = "View History";

    public static final String EVENT_CATEGORY_EDIT = "Edit";
    public static final String EVENT_ACTION_EDIT = "Edit";
    public static final String EVENT_LABEL_EDIT = "Edit";

    public static final String EVENT_CATEGORY_SUBMIT = "Submit";
    public static final String EVENT_ACTION_SUBMIT = "Submit";
    public static final String EVENT_LABEL_SUBMIT = "Submit";


    public static final String EVENT_CATEGORY_SAVE_CLOSE = "Save & Close";
    public static final String EVENT_ACTION_SAVE_CLOSE = "Save & Close";
    public static final String EVENT_LABEL_SAVE_CLOSE = "Save & Close";

    /**
     * Holds "No" with a capital N, while Constants.NO is lower-case "no", so the two are not equal
     * under equals.
     */
    public static final String EVENT_CATEGORY_NO = "No";
    public static final String EVENT_ACTION_NO = "No";
    public static final String EVENT_LABEL_NO = "No";


    public static final String EVENT_CATEGORY_REPORT = "Report";
    public static final String EVENT_ACTION_REPORT = "Report";
    public static final String EVENT_LABEL_REPORT = "Report";

    public static final String EVENT_CATEGORY_NCD_CASES = "NCD Cases Analysis";
    public static final String EVENT_ACTION_NCD_CASES = "NCD Cases Analysis";
    public static final String EVENT_LABEL_NCD_CASES = "NCD Cases Analysis";


    public static final String EVENT_CATEGORY_ABOUT = "About Us";
    public static final String EVENT_ACTION_ABOUT = "About Us";
    public static final String EVENT_LABEL_ABOUT = "About Us";

    public static final String EVENT_CATEGORY_FEEDBACK= "Feedback";
    public static final String EVENT_ACTION_FEEDBACK = "Feedback";
    public static final String EVENT_LABEL_FEEDBACK = "Feedback";

    public static final String EVENT_CATEGORY_LANGUAGE= "Language";
    public static final String EVENT_ACTION_LANGUAGE = "Language";
    public static final String EVENT_LABEL_LANGUAGE = "Language";

}
