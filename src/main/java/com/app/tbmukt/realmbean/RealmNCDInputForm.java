/*
 * Holds one filled-in form submission for the Realm database: identifiers for the person and
 * place, the year, the submitter, the form it answers, a responses string, a collection date and
 * two flags, isSync and isUpdate. The constructor first attaches a RealmObjectProxy instance to
 * its object context and then sets both flags to true, so every newly built object starts with
 * them set. Public accessors forward to realmGet$ and realmSet$ methods that read and write the
 * fields on a plain instance and that a proxy subclass can override.
 */
package com.app.tbmukt.realmbean;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.com_app_tbmukt_realmbean_RealmNCDInputFormRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.util.Date;

public class RealmNCDInputForm extends RealmObject
        implements com_app_tbmukt_realmbean_RealmNCDInputFormRealmProxyInterface {
    private String updatedAt;
    /**
     * Primary key, so Realm keeps at most one stored submission for each id.
     */
    @PrimaryKey
    private String id;
    /**
     * patientId, nikshayId and aadharId are independent strings; none is derived from or checked
     * against another here.
     */
    private String patientId;
    private String nikshayId;
    private String aadharId;
    private String villageId;
    private String districtId;
    private String stateId;
    /**
     * An unset year reads as 0, since an int field defaults to zero.
     */
    private int year;
    private String submitBy;
    private String blockId;
    private String formId;
    private String createdAt;
    /**
     * All answers share this one string; its layout is decided by whoever writes it, not by this
     * class.
     */
    private String responses;
    /**
     * The field default is false, but the constructor sets this and isUpdate to true, so a fresh
     * object reports false only after a setter says so.
     */
    private boolean isSync;
    private boolean isUpdate;
    /**
     * Unlike createdAt and updatedAt, which are strings, this is a Date, so Realm can sort and
     * compare it by time; it stays null until set.
     */
    private Date dataCollectedDate;

    public RealmNCDInputForm() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // These calls come after the context step, so on a proxy the setters run with the context
        // already in place; on a plain instance they write true to both fields. Example: new
        // RealmNCDInputForm().isSync() returns true until setSync(false) is called.
        realmSet$isSync(true);
        realmSet$isUpdate(true);
    }

    public String getUpdatedAt() {
        return realmGet$updatedAt();
    }

    public void setUpdatedAt(String updatedAt) {
        realmSet$updatedAt(updatedAt);
    }

    public String getId() {
        return realmGet$id();
    }

    public void setId(String id) {
        realmSet$id(id);
    }

    public String getNikshayId() {
        return realmGet$nikshayId();
    }

    public void setNikshayId(String nikshayId) {
        realmSet$nikshayId(nikshayId);
    }

    public String getPatientId() {
        return realmGet$patientId();
    }

    public void setPatientId(String patientId) {
        realmSet$patientId(patientId);
    }

    public String getAadharId() {
        return realmGet$aadharId();
    }

    public void setAadharId(String aadharId) {
        realmSet$aadharId(aadharId);
    }

    public String getVillageId() {
        return realmGet$villageId();
    }

    public void setVillageId(String villageId) {
        realmSet$villageId(villageId);
    }

    public String getDistrictId() {
        return realmGet$districtId();
    }

    public void setDistrictId(String districtId) {
        realmSet$districtId(districtId);
    }

    public String getStateId() {
        return realmGet$stateId();
    }

    public void setStateId(String stateId) {
        realmSet$stateId(stateId);
    }

    public int getYear() {
        return realmGet$year();
    }

    public void setYear(int year) {
        realmSet$year(year);
    }

    public String getSubmitBy() {
        return realmGet$submitBy();
    }

    public void setSubmitBy(String submitBy) {
        realmSet$submitBy(submitBy);
    }

    public String getBlockId() {
        return realmGet$blockId();
    }

    public void setBlockId(String blockId) {
        realmSet$blockId(blockId);
    }

    public String getFormId() {
        return realmGet$formId();
    }

    public void setFormId(String formId) {
        realmSet$formId(formId);
    }

    public String getCreatedAt() {
        return realmGet$createdAt();
    }

    public void setCreatedAt(String createdAt) {
        realmSet$createdAt(createdAt);
    }

    public String getResponses() {
        return realmGet$responses();
    }

    public void setResponses(String responses) {
        realmSet$responses(responses);
    }

    /**
     * The boolean getter is named isSync and the setter setSync, while both work on the field
     * isSync through realmGet$isSync and realmSet$isSync.
     */
    public boolean isSync() {
        return realmGet$isSync();
    }

    public void setSync(boolean sync) {
        realmSet$isSync(sync);
    }

    public boolean isUpdate() {
        return realmGet$isUpdate();
    }

    public void setUpdate(boolean update) {
        realmSet$isUpdate(update);
    }

    /**
     * On a plain instance this returns the stored Date itself, so changing the returned object
     * changes this record's value too.
     */
    public Date getDataCollectedDate() {
        return realmGet$dataCollectedDate();
    }

    /**
     * On a plain instance the Date reference is kept as given, so later changes to that object
     * show through here.
     */
    public void setDataCollectedDate(Date dataCollectedDate) {
        realmSet$dataCollectedDate(dataCollectedDate);
    }

    /**
     * These methods implement the Realm proxy interface; in this class each get returns its field
     * and a proxy subclass can override them.
     */
    @Override
    public String realmGet$aadharId() {
        return aadharId;
    }

    @Override
    public String realmGet$blockId() {
        return blockId;
    }

    @Override
    public String realmGet$createdAt() {
        return createdAt;
    }

    @Override
    public Date realmGet$dataCollectedDate() {
        return dataCollectedDate;
    }

    @Override
    public String realmGet$districtId() {
        return districtId;
    }

    @Override
    public String realmGet$formId() {
        return formId;
    }

    @Override
    public String realmGet$id() {
        return id;
    }

    @Override
    public boolean realmGet$isSync() {
        return isSync;
    }

    @Override
    public boolean realmGet$isUpdate() {
        return isUpdate;
    }

    @Override
    public String realmGet$nikshayId() {
        return nikshayId;
    }

    @Override
    public String realmGet$patientId() {
        return patientId;
    }

    @Override
    public String realmGet$responses() {
        return responses;
    }

    @Override
    public String realmGet$stateId() {
        return stateId;
    }

    @Override
    public String realmGet$submitBy() {
        return submitBy;
    }

    @Override
    public String realmGet$updatedAt() {
        return updatedAt;
    }

    @Override
    public String realmGet$villageId() {
        return villageId;
    }

    @Override
    public int realmGet$year() {
        return year;
    }

    @Override
    public void realmSet$aadharId(String aadharId) {
        this.aadharId = aadharId;
    }

    @Override
    public void realmSet$blockId(String blockId) {
        this.blockId = blockId;
    }

    @Override
    public void realmSet$createdAt(String createdAt) {
        this.createdAt = createdAt;
    }

    @Override
    public void realmSet$dataCollectedDate(Date dataCollectedDate) {
        this.dataCollectedDate = dataCollectedDate;
    }

    @Override
    public void realmSet$districtId(String districtId) {
        this.districtId = districtId;
    }

    @Override
    public void realmSet$formId(String formId) {
        this.formId = formId;
    }

    @Override
    public void realmSet$id(String id) {
        this.id = id;
    }

    /**
     * The constructor calls this with true; any later call overwrites the flag with no check.
     */
    @Override
    public void realmSet$isSync(boolean isSync) {
        this.isSync = isSync;
    }

    @Override
    public void realmSet$isUpdate(boolean isUpdate) {
        this.isUpdate = isUpdate;
    }

    @Override
    public void realmSet$nikshayId(String nikshayId) {
        this.nikshayId = nikshayId;
    }

    @Override
    public void realmSet$patientId(String patientId) {
        this.patientId = patientId;
    }

    /**
     * Stores the responses string as given, including null or empty, with no parsing.
     */
    @Override
    public void realmSet$responses(String responses) {
        this.responses = responses;
    }

    @Override
    public void realmSet$stateId(String stateId) {
        this.stateId = stateId;
    }

    @Override
    public void realmSet$submitBy(String submitBy) {
        this.submitBy = submitBy;
    }

    @Override
    public void realmSet$updatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    @Override
    public void realmSet$villageId(String villageId) {
        this.villageId = villageId;
    }

    /**
     * Any int is accepted, including 0 or negative values; nothing here checks the range.
     */
    @Override
    public void realmSet$year(int year) {
        this.year = year;
    }
}
