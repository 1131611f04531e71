/*
 * Holds one form definition for the Realm database: its name, type, status, display order and
 * creation and update times, all as strings, with id as the primary key. Public getters and
 * setters forward to realmGet$ and realmSet$ methods, which read and write the fields on a plain
 * instance and can be overridden by a RealmObjectProxy subclass. The constructor attaches such a
 * proxy to its object context before use.
 */
package com.app.tbmukt.realmbean;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.com_app_tbmukt_realmbean_RealmFormRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class RealmForm extends RealmObject implements com_app_tbmukt_realmbean_RealmFormRealmProxyInterface {
    /**
     * Primary key, so Realm keeps at most one stored form for each id.
     */
    @PrimaryKey
    private String id;

    private String updatedAt;
    private String formType;
    private String status;
    private String createdAt;
    private String formName;
    /**
     * displayOrder is a String, so sorting on it compares characters: "10" sorts before "9".
     * Convert it to a number first if numeric order matters.
     */
    private String displayOrder;

    public RealmForm() {
        // Only a proxy instance needs its object context injected; a plain instance goes straight
        // to its fields.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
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

    public String getFormType() {
        return realmGet$formType();
    }

    public void setFormType(String formType) {
        realmSet$formType(formType);
    }

    public String getStatus() {
        return realmGet$status();
    }

    public void setStatus(String status) {
        realmSet$status(status);
    }

    public String getCreatedAt() {
        return realmGet$createdAt();
    }

    public void setCreatedAt(String createdAt) {
        realmSet$createdAt(createdAt);
    }

    public String getFormName() {
        return realmGet$formName();
    }

    public void setFormName(String formName) {
        realmSet$formName(formName);
    }

    public String getDisplayOrder() {
        return realmGet$displayOrder();
    }

    public void setDisplayOrder(String displayOrder) {
        realmSet$displayOrder(displayOrder);
    }

    /**
     * These methods implement the Realm proxy interface; in this class each get returns its field
     * and each set overwrites it without checks, and a proxy subclass can override them.
     */
    @Override
    public String realmGet$createdAt() {
        return createdAt;
    }

    @Override
    public String realmGet$displayOrder() {
        return displayOrder;
    }

    @Override
    public String realmGet$formName() {
        return formName;
    }

    @Override
    public String realmGet$formType() {
        return formType;
    }

    @Override
    public String realmGet$id() {
        return id;
    }

    @Override
    public String realmGet$status() {
        return status;
    }

    @Override
    public String realmGet$updatedAt() {
        return updatedAt;
    }

    @Override
    public void realmSet$createdAt(String createdAt) {
        this.createdAt = createdAt;
    }

    @Override
    public void realmSet$displayOrder(String displayOrder) {
        this.displayOrder = displayOrder;
    }

    @Override
    public void realmSet$formName(String formName) {
        this.formName = formName;
    }

    @Override
    public void realmSet$formType(String formType) {
        this.formType = formType;
    }

    @Override
    public void realmSet$id(String id) {
        this.id = id;
    }

    @Override
    public void realmSet$status(String status) {
        this.status = status;
    }

    @Override
    public void realmSet$updatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }
}
