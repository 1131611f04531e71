/*
 * Holds one district record for the Realm database: population, two age-group target counts,
 * parent state and country ids, and text fields for creation, update and deletion details. Each
 * public getter and setter forwards to a matching realmGet$ or realmSet$ method, and on a plain
 * unmanaged instance those read and write the private fields directly. Because the public
 * accessors go through these overridable methods, a RealmObjectProxy subclass can supply the
 * values from its own storage, so callers should use the accessors rather than the fields. The
 * constructor attaches a proxy instance to its object context before any accessor runs.
 */
package com.app.tbmukt.realmbean;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.com_app_tbmukt_realmbean_RealmDistrictsRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class RealmDistricts extends RealmObject implements com_app_tbmukt_realmbean_RealmDistrictsRealmProxyInterface {
    /**
     * An unset population reads as 0, since a long field defaults to zero, so there is no separate
     * value meaning unknown.
     */
    private long population;
    @PrimaryKey
    private String id;
    /**
     * The timestamps and deletionDate are held as text, so any Realm sort or comparison on them
     * goes by characters, not by time.
     */
    private String updatedAt;
    private String countryId;
    private String districtName;
    private String deletedBy;
    private String createdBy;
    private String _id;
    private String status;
    private String deletionDate;
    private String createdAt;
    private String stateId;
    /**
     * Both target counts default to 0 when never set, just like population.
     */
    private long targetForAgeBetween18to30;
    private long targetForAgeAbove30;

    public RealmDistricts() {
        // A proxy instance must attach to its object context here, before any realmGet$ or
        // realmSet$ call; a plain instance skips this step and works on its own fields.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Reads through realmGet$population rather than the field, so a proxy override decides the
     * value; on a plain instance it returns the field.
     */
    public long getPopulation() {
        return realmGet$population();
    }

    public void setPopulation(long population) {
        realmSet$population(population);
    }

    public String getId() {
        return realmGet$id();
    }

    public void setId(String id) {
        realmSet$id(id);
    }

    public String getUpdatedAt() {
        return realmGet$updatedAt();
    }

    public void setUpdatedAt(String updatedAt) {
        realmSet$updatedAt(updatedAt);
    }

    public String getCountryId() {
        return realmGet$countryId();
    }

    public void setCountryId(String countryId) {
        realmSet$countryId(countryId);
    }

    public String getDistrictName() {
        return realmGet$districtName();
    }

    public void setDistrictName(String districtName) {
        realmSet$districtName(districtName);
    }

    public String getDeletedBy() {
        return realmGet$deletedBy();
    }

    public void setDeletedBy(String deletedBy) {
        realmSet$deletedBy(deletedBy);
    }

    public String getCreatedBy() {
        return realmGet$createdBy();
    }

    public void setCreatedBy(String createdBy) {
        realmSet$createdBy(createdBy);
    }

    /**
     * This accessor pair works on _id, which is a separate field from id and is not the primary
     * key.
     */
    public String get_id() {
        return realmGet$_id();
    }

    public void set_id(String _id) {
        realmSet$_id(_id);
    }

    public String getStatus() {
        return realmGet$status();
    }

    public void setStatus(String status) {
        realmSet$status(status);
    }

    public String getDeletionDate() {
        return realmGet$deletionDate();
    }

    public void setDeletionDate(String deletionDate) {
        realmSet$deletionDate(deletionDate);
    }

    public String getCreatedAt() {
        return realmGet$createdAt();
    }

    public void setCreatedAt(String createdAt) {
        realmSet$createdAt(createdAt);
    }

    public String getStateId() {
        return realmGet$stateId();
    }

    public void setStateId(String stateId) {
        realmSet$stateId(stateId);
    }

    public long getTargetForAgeBetween18to30() {
        return realmGet$targetForAgeBetween18to30();
    }

    public void setTargetForAgeBetween18to30(long targetForAgeBetween18to30) {
        realmSet$targetForAgeBetween18to30(targetForAgeBetween18to30);
    }

    public long getTargetForAgeAbove30() {
        return realmGet$targetForAgeAbove30();
    }

    public void setTargetForAgeAbove30(long targetForAgeAbove30) {
        realmSet$targetForAgeAbove30(targetForAgeAbove30);
    }

    /**
     * These methods implement the Realm proxy interface; in this class each get returns its field
     * unchanged, and a RealmObjectProxy subclass can override them.
     */
    @Override
    public String realmGet$_id() {
        return _id;
    }

    @Override
    public String realmGet$countryId() {
        return countryId;
    }

    @Override
    public String realmGet$createdAt() {
        return createdAt;
    }

    @Override
    public String realmGet$createdBy() {
        return createdBy;
    }

    @Override
    public String realmGet$deletedBy() {
        return deletedBy;
    }

    @Override
    public String realmGet$deletionDate() {
        return deletionDate;
    }

    @Override
    public String realmGet$districtName() {
        return districtName;
    }

    @Override
    public String realmGet$id() {
        return id;
    }

    @Override
    public long realmGet$population() {
        return population;
    }

    @Override
    public String realmGet$stateId() {
        return stateId;
    }

    @Override
    public String realmGet$status() {
        return status;
    }

    @Override
    public long realmGet$targetForAgeAbove30() {
        return targetForAgeAbove30;
    }

    @Override
    public long realmGet$targetForAgeBetween18to30() {
        return targetForAgeBetween18to30;
    }

    @Override
    public String realmGet$updatedAt() {
        return updatedAt;
    }

    /**
     * Each realmSet$ stores whatever it is given, including null for the String fields, with no
     * check or trimming.
     */
    @Override
    public void realmSet$_id(String _id) {
        this._id = _id;
    }

    @Override
    public void realmSet$countryId(String countryId) {
        this.countryId = countryId;
    }

    @Override
    public void realmSet$createdAt(String createdAt) {
        this.createdAt = createdAt;
    }

    @Override
    public void realmSet$createdBy(String createdBy) {
        this.createdBy = createdBy;
    }

    @Override
    public void realmSet$deletedBy(String deletedBy) {
        this.deletedBy = deletedBy;
    }

    @Override
    public void realmSet$deletionDate(String deletionDate) {
        this.deletionDate = deletionDate;
    }

    @Override
    public void realmSet$districtName(String districtName) {
        this.districtName = districtName;
    }

    @Override
    public void realmSet$id(String id) {
        this.id = id;
    }

    /**
     * Negative or zero counts are accepted as given; nothing here limits the range.
     */
    @Override
    public void realmSet$population(long population) {
        this.population = population;
    }

    @Override
    public void realmSet$stateId(String stateId) {
        this.stateId = stateId;
    }

    @Override
    public void realmSet$status(String status) {
        this.status = status;
    }

    @Override
    public void realmSet$targetForAgeAbove30(long targetForAgeAbove30) {
        this.targetForAgeAbove30 = targetForAgeAbove30;
    }

    @Override
    public void realmSet$targetForAgeBetween18to30(long targetForAgeBetween18to30) {
        this.targetForAgeBetween18to30 = targetForAgeBetween18to30;
    }

    @Override
    public void realmSet$updatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }
}
