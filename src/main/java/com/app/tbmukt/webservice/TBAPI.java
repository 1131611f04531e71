/*
 * Holds the web service's fixed address, endpoint URLs, query filter fragments and request
 * constants. Every endpoint string is built on WEB_SERVICE_BASE_URL, which APIClient.url matches
 * by prefix to redirect requests. The filter fragments are query-string pieces joined after an
 * endpoint. Some start with their own ? while others expect a & before them.
 */
package com.app.tbmukt.webservice;

import okhttp3.MediaType;

public interface TBAPI {

    String PORT = "3013";
    String WEB_SERVICE_BASE = "https://203.0.113.10";
    /**
     * Changing PORT or WEB_SERVICE_BASE changes every endpoint below and also the prefix that
     * APIClient.url looks for.
     */
    String WEB_SERVICE_BASE_URL = WEB_SERVICE_BASE + ":" + PORT + "/api/";
    String WEB_SERVICE_STATE_METHOD = WEB_SERVICE_BASE_URL + "States";
    String WEB_SERVICE_DISTRICT_METHOD = WEB_SERVICE_BASE_URL + "Districts";
    String WEB_SERVICE_BLOCK_METHOD = WEB_SERVICE_BASE_URL + "Blocks";
    String WEB_SERVICE_FACILITY_METHOD = WEB_SERVICE_BASE_URL + "Facilities";
    String WEB_SERVICE_VILLAGE_METHOD = WEB_SERVICE_BASE_URL + "villages";
    String WEB_SERVICE_LOGIN_METHOD = WEB_SERVICE_BASE_URL + "UserLogins/login?include=user";
    String WEB_SERVICE_PATIENTS_METHOD = WEB_SERVICE_BASE_URL + "Patients";
    String WEB_SERVICE_POST_PATIENTS_UPDATE_ALL = WEB_SERVICE_BASE_URL + "Patients/updateAllRecord";
    String WEB_SERVICE_POST_NCD_INPUT_UPDATE_ALL = WEB_SERVICE_BASE_URL + "QuestionResponses/updateAllRecord/";
    String WEB_SERVICE_ADD_PATIENT_METHOD = WEB_SERVICE_BASE_URL + "Patients/";
    String WEB_SERVICE_NCD_RESPONSE = WEB_SERVICE_BASE_URL + "QuestionResponses";
    String WEB_SERVICE_FORM_METHOD = WEB_SERVICE_BASE_URL + "Forms";
    String WEB_SERVICE_QUESTIONS_METHOD = WEB_SERVICE_BASE_URL + "Questions";
    String WEB_SERVICE_CONTACT_US = WEB_SERVICE_BASE_URL + "ContactLists";
    String WEB_SERVICE_USER_REGISTRATION = WEB_SERVICE_BASE_URL + "Registrations";
    String FILTER = "?filter=";
    String FILTER_CREATED_BY = "?filter[where][createdBy]=";
    String FILTER_SUBMIT_BY = "filter[where][submitBy]=";
    String FILTER_STATE_ID = "?filter[where][stateId]=";
    String FILTER_DISTRICT_ID = "?filter[where][districtId]=";
    String FILTER_BLOCK_ID = "?filter[where][blockId]=";
    String FILTER_STATUS_ACTIVE = "filter[status][Active]";
    String FILTER_ID = "?filter[where][id]=";
    String FILTER_STATE__ID = "?filter[where][state.id]=";
    String FILTER_DISTRICT__ID = "?filter[where][district.id]=";
    String FILTER_BLOCK__ID = "?filter[where][block.id]=";
    String FILTER_UPDATED_DATE = "filter[where][updatedAt][gt]=";
    String FILER_ORDER_DESC_PATIENT = "filter[order]=name DESC";
    /**
     * The 3000 is fixed inside this text, while LIMIT_VALUE and SYNC_SKIP_VALUE hold the same
     * number as longs.
     */
    String FILTER_LIMIT = "filter[limit]=3000";
    String FILTER_SKIP = "filter[skip]=";
    String COUNT = "/count";
    /**
     * The count fragments start with ?[where] and have no filter prefix, unlike the FILTER_ ones.
     */
    String COUNT_STATE_ID = "?[where][stateId]=";
    String COUNT_DISTRICT_ID = "?[where][districtId]=";
    String COUNT_BLOCK_ID = "?[where][blockId]=";
    String WHERE = "where";

    String UPDATE_QUERY = "?[where][id]=";
    String CONTENT_TYPE = "Content-Type";
    String APPLICATION_JSON = "application/json";
    String UPDATE = "update";
    long SYNC_SKIP_VALUE = 3000;
    long LIMIT_VALUE = 3000;
    /**
     * Media type for JSON request bodies: APPLICATION_JSON with a UTF-8 charset added.
     */
    MediaType JSON = MediaType.parse(TBAPI.APPLICATION_JSON + "; charset=utf-8");
}
