package com.app.tbmukt.bean;

/**
 * One officer of the contact list, in the language chosen when the list was built.
 */
public class ContactUs {
    private String id;
    private String name;
    private String designation;
    private String district;
    private String emailId;
    private String contactNumber;
    private String landlineMobile;

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesignation() {
        return designation;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getEmailId() {
        return emailId;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public void setContactNumber(String contactNumber) {
        this.contactNumber = contactNumber;
    }

    public String getLandlineMobile() {
        return landlineMobile;
    }

    public void setLandlineMobile(String landlineMobile) {
        this.landlineMobile = landlineMobile;
    }
}
