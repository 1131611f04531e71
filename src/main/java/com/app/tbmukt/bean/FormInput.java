package com.app.tbmukt.bean;

/**
 * A form offered to a patient. The accessors keep the callers' spelling setFomrName/getFomrName.
 */
public class FormInput {
    private String formId;
    private String fomrName;

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getFomrName() {
        return fomrName;
    }

    public void setFomrName(String fomrName) {
        this.fomrName = fomrName;
    }
}
