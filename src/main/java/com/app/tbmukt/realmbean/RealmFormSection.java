/*
 * Holds one section of a form for the Realm database, linked to its form by formId and carrying
 * section and subSection labels, a language, and its questions both as a list of RealmQuestions
 * objects and as a separate questions string. Accessors forward to realmGet$ and realmSet$ methods
 * that use the fields on a plain instance and that a RealmObjectProxy subclass can override. The
 * constructor attaches such a proxy to its object context.
 */
package com.app.tbmukt.realmbean;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.com_app_tbmukt_realmbean_RealmFormSectionRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class RealmFormSection extends RealmObject
        implements com_app_tbmukt_realmbean_RealmFormSectionRealmProxyInterface {
    private String section;
    /**
     * Never initialized here, so on a new plain instance getRealmQuestions returns null until
     * setRealmQuestions is called; callers must check before adding to it.
     */
    private RealmList<RealmQuestions> realmQuestions;
    private String language;
    /**
     * Uniqueness comes from id alone; nothing here ties it to formId, section or language.
     */
    @PrimaryKey
    private String id;

    private String subSection;
    private String formId;
    /**
     * Kept apart from realmQuestions, and no setter copies between the two, so each has to be set
     * on its own.
     */
    private String questions;

    public RealmFormSection() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public String getLanguage() {
        return realmGet$language();
    }

    public void setLanguage(String language) {
        realmSet$language(language);
    }

    public RealmList<RealmQuestions> getRealmQuestions() {
        return realmGet$realmQuestions();
    }

    /**
     * On a plain instance the list reference is stored as given, so later changes to that same
     * list show through this object.
     */
    public void setRealmQuestions(RealmList<RealmQuestions> realmQuestions) {
        realmSet$realmQuestions(realmQuestions);
    }

    public String getId() {
        return realmGet$id();
    }

    public void setId(String id) {
        realmSet$id(id);
    }

    public String getSubSection() {
        return realmGet$subSection();
    }

    public void setSubSection(String subSection) {
        realmSet$subSection(subSection);
    }

    public String getFormId() {
        return realmGet$formId();
    }

    public void setFormId(String formId) {
        realmSet$formId(formId);
    }

    public String getQuestions() {
        return realmGet$questions();
    }

    public void setQuestions(String questions) {
        realmSet$questions(questions);
    }

    public String getSection() {
        return realmGet$section();
    }

    public void setSection(String section) {
        realmSet$section(section);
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
    public String realmGet$language() {
        return language;
    }

    @Override
    public String realmGet$questions() {
        return questions;
    }

    /**
     * These methods implement the Realm proxy interface; in this class each get returns its field
     * and each set overwrites it, and a proxy subclass can override them.
     */
    @Override
    public RealmList<RealmQuestions> realmGet$realmQuestions() {
        return realmQuestions;
    }

    @Override
    public String realmGet$section() {
        return section;
    }

    @Override
    public String realmGet$subSection() {
        return subSection;
    }

    @Override
    public void realmSet$formId(String formId) {
        this.formId = formId;
    }

    @Override
    public void realmSet$id(String id) {
        this.id = id;
    }

    @Override
    public void realmSet$language(String language) {
        this.language = language;
    }

    @Override
    public void realmSet$questions(String questions) {
        this.questions = questions;
    }

    @Override
    public void realmSet$realmQuestions(RealmList<RealmQuestions> realmQuestions) {
        this.realmQuestions = realmQuestions;
    }

    @Override
    public void realmSet$section(String section) {
        this.section = section;
    }

    @Override
    public void realmSet$subSection(String subSection) {
        this.subSection = subSection;
    }
}
