package com.app.tbmukt.bean;

/**
 * A facility as the finder lists it, with its distance in km from the user. The latitude accessors
 * keep the callers' spelling setLatitutde/getLatitutde.
 */
public class Facility {
    private String id;
    private String facilityName;
    private String doctorName;
    private String address;
    private long mobile;
    private String contacts;
    private String dmcNames;
    private String userType;
    private String blockId;
    private String districtId;
    private double latitutde;
    private double longitude;
    private double distance;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFacilityName() {
        return facilityName;
    }

    public void setFacilityName(String facilityName) {
        this.facilityName = facilityName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setMobile(long mobile) {
        this.mobile = mobile;
    }

    public String getContacts() {
        return contacts;
    }

    public void setContacts(String contacts) {
        this.contacts = contacts;
    }

    public String getDmcNames() {
        return dmcNames;
    }

    public void setDmcNames(String dmcNames) {
        this.dmcNames = dmcNames;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getBlockId() {
        return blockId;
    }

    public void setBlockId(String blockId) {
        this.blockId = blockId;
    }

    public void setDistrictId(String districtId) {
        this.districtId = districtId;
    }

    public double getLatitutde() {
        return latitutde;
    }

    public void setLatitutde(double latitutde) {
        this.latitutde = latitutde;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }
}
