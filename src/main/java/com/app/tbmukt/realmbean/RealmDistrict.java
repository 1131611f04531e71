/*
 * Realm model for one district row, filled from the server's district array by
 * RealmController.saveDistrictResponse. Realm's JSON import maps each key onto the field with the
 * same name. The getters and setters only read and write those fields.
 */
package com.app.tbmukt.realmbean;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class RealmDistrict extends RealmObject
{
    /**
     * Upserts match on this value: an incoming district whose id is already stored overwrites that
     * row instead of adding a second one.
     */
    @PrimaryKey
    private String id;
    private String districtName;
    private String districtCode;
    /**
     * Holds the related state's id as a plain string; no Realm link to a RealmState object is
     * declared.
     */
    private String stateId;
    private String createdBy;
    private String createdAt;
    private String updatedAt;
    private String deletedBy;
    private String deletionDate;
    private String status;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDistrictName() {
        return districtName;
    }

    public void setDistrictName(String districtName) {
        this.districtName = districtName;
    }

    public String getDistrictCode() {
        return districtCode;
    }

    public void setDistrictCode(String districtCode) {
        this.districtCode = districtCode;
    }

    public String getStateId() {
        return stateId;
    }

    public void setStateId(String stateId) {
        this.stateId = stateId;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getDeletedBy() {
        return deletedBy;
    }

    public void setDeletedBy(String deletedBy) {
        this.deletedBy = deletedBy;
    }

    public String getDeletionDate() {
        return deletionDate;
    }

    public void setDeletionDate(String deletionDate) {
        this.deletionDate = deletionDate;
    }
}
