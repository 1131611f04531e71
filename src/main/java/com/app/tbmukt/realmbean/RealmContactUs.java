/*
 * Realm model for one contact officer, keyed by id. The name, designation and district each have
 * an English and a Hindi field, next to email and two phone fields. Only getters are declared, so
 * code outside Realm can read a row but not change it.
 */
package com.app.tbmukt.realmbean;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Officer rows written by saveContactUsListResponse, with the name, designation and district in
 * English and in Hindi.
 */
public class RealmContactUs extends RealmObject
{
    /**
     * Realm keeps one row per id: copyToRealmOrUpdate replaces a row with the same id, while a
     * plain copyToRealm of an id already stored throws.
     */
    @PrimaryKey
    private String id;
    private String officerNameInEnglish;
    private String officerNameInHindi;
    private String designationInEnglish;
    private String designationInHindi;
    private String district;
    private String districtInHindi;
    private String emailId;
    private String contactNumber;
    private String landlineMobile;

    public String getId() {
        return id;
    }

    public String getOfficerNameInEnglish() {
        return officerNameInEnglish;
    }

    public String getOfficerNameInHindi() {
        return officerNameInHindi;
    }

    public String getDesignationInEnglish() {
        return designationInEnglish;
    }

    public String getDesignationInHindi() {
        return designationInHindi;
    }

    public String getDistrict() {
        return district;
    }

    public String getDistrictInHindi() {
        return districtInHindi;
    }

    public String getEmailId() {
        return emailId;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public String getLandlineMobile() {
        return landlineMobile;
    }
}
