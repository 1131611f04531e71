/*
 * Holds one facility record for the Realm database: its name, contact details, address, postal
 * code, coordinates and the ids of its state, district and block. Public getters and setters
 * forward to realmGet$ and realmSet$ methods, which on a plain instance read and write the private
 * fields; a RealmObjectProxy subclass can override those methods, so values should go through the
 * accessors. The constructor attaches a proxy instance to its object context first. Numeric fields
 * keep Java defaults until set, so an unset pincode, mobileno or coordinate reads as zero.
 */
package com.app.tbmukt.realmbean;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.com_app_tbmukt_realmbean_RealmFacilityRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class RealmFacility extends RealmObject implements com_app_tbmukt_realmbean_RealmFacilityRealmProxyInterface {
    /**
     * contactPerson and contactPersonName are separate strings; nothing here fills one from the
     * other.
     */
    private String contactPerson;
    private String dmcLTDetails;
    private String userType;
    private String districtId;
    private String contactPersonName;
    /**
     * As the Realm primary key, id lets only one stored facility exist for each value.
     */
    @PrimaryKey
    private String id;
    private String stateId;
    /**
     * blockName is kept as its own string beside blockId, so a change to the block's name stored
     * anywhere else does not reach this record.
     */
    private String blockId;
    private String blockName;
    private String facilityName;
    private String address;
    /**
     * As an int, pincode drops leading zeros: an input of 012345 is stored and read back as 12345.
     */
    private int pincode;
    /**
     * Unset coordinates stay 0.0 and 0.0, which cannot be told apart from a real point at that
     * position.
     */
    private double latitude;
    private double longitude;
    /**
     * A long is needed for values past int range: 9876543210 is above int's maximum of 2147483647
     * but fits here; leading zeros are lost, as with pincode.
     */
    private long mobileno;

    public RealmFacility() {
        // A proxy instance must attach to its object context before its accessors are used; a
        // plain instance skips this and uses its fields.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public String getContactPerson() {
        return realmGet$contactPerson();
    }

    public void setContactPerson(String contactPerson) {
        realmSet$contactPerson(contactPerson);
    }

    public String getDmcLTDetails() {
        return realmGet$dmcLTDetails();
    }

    public void setDmcLTDetails(String dmcLTDetails) {
        realmSet$dmcLTDetails(dmcLTDetails);
    }

    public String getUserType() {
        return realmGet$userType();
    }

    public void setUserType(String userType) {
        realmSet$userType(userType);
    }

    public String getDistrictId() {
        return realmGet$districtId();
    }

    public void setDistrictId(String districtId) {
        realmSet$districtId(districtId);
    }

    public String getContactPersonName() {
        return realmGet$contactPersonName();
    }

    public void setContactPersonName(String contactPersonName) {
        realmSet$contactPersonName(contactPersonName);
    }

    public String getId() {
        return realmGet$id();
    }

    public void setId(String id) {
        realmSet$id(id);
    }

    public String getStateId() {
        return realmGet$stateId();
    }

    public void setStateId(String stateId) {
        realmSet$stateId(stateId);
    }

    public String getBlockId() {
        return realmGet$blockId();
    }

    public void setBlockId(String blockId) {
        realmSet$blockId(blockId);
    }

    public String getBlockName() {
        return realmGet$blockName();
    }

    public void setBlockName(String blockName) {
        realmSet$blockName(blockName);
    }

    public String getFacilityName() {
        return realmGet$facilityName();
    }

    public void setFacilityName(String facilityName) {
        realmSet$facilityName(facilityName);
    }

    public String getAddress() {
        return realmGet$address();
    }

    public void setAddress(String address) {
        realmSet$address(address);
    }

    /**
     * Returns the number as stored, with no zero padding, so callers must pad it themselves if
     * they need a fixed width.
     */
    public int getPincode() {
        return realmGet$pincode();
    }

    public void setPincode(int pincode) {
        realmSet$pincode(pincode);
    }

    public double getLatitude() {
        return realmGet$latitude();
    }

    public void setLatitude(double latitude) {
        realmSet$latitude(latitude);
    }

    public double getLongitude() {
        return realmGet$longitude();
    }

    public void setLongitude(double longitude) {
        realmSet$longitude(longitude);
    }

    public long getMobileno() {
        return realmGet$mobileno();
    }

    public void setMobileno(long mobileno) {
        realmSet$mobileno(mobileno);
    }

    /**
     * These methods implement the Realm proxy interface; in this class each get returns its field
     * and a RealmObjectProxy subclass can override them.
     */
    @Override
    public String realmGet$address() {
        return address;
    }

    @Override
    public String realmGet$blockId() {
        return blockId;
    }

    @Override
    public String realmGet$blockName() {
        return blockName;
    }

    @Override
    public String realmGet$contactPerson() {
        return contactPerson;
    }

    @Override
    public String realmGet$contactPersonName() {
        return contactPersonName;
    }

    @Override
    public String realmGet$districtId() {
        return districtId;
    }

    @Override
    public String realmGet$dmcLTDetails() {
        return dmcLTDetails;
    }

    @Override
    public String realmGet$facilityName() {
        return facilityName;
    }

    @Override
    public String realmGet$id() {
        return id;
    }

    @Override
    public double realmGet$latitude() {
        return latitude;
    }

    @Override
    public double realmGet$longitude() {
        return longitude;
    }

    @Override
    public long realmGet$mobileno() {
        return mobileno;
    }

    @Override
    public int realmGet$pincode() {
        return pincode;
    }

    @Override
    public String realmGet$stateId() {
        return stateId;
    }

    @Override
    public String realmGet$userType() {
        return userType;
    }

    /**
     * Each realmSet$ overwrites its field with the value given, with no validation of range or
     * null.
     */
    @Override
    public void realmSet$address(String address) {
        this.address = address;
    }

    @Override
    public void realmSet$blockId(String blockId) {
        this.blockId = blockId;
    }

    @Override
    public void realmSet$blockName(String blockName) {
        this.blockName = blockName;
    }

    @Override
    public void realmSet$contactPerson(String contactPerson) {
        this.contactPerson = contactPerson;
    }

    @Override
    public void realmSet$contactPersonName(String contactPersonName) {
        this.contactPersonName = contactPersonName;
    }

    @Override
    public void realmSet$districtId(String districtId) {
        this.districtId = districtId;
    }

    @Override
    public void realmSet$dmcLTDetails(String dmcLTDetails) {
        this.dmcLTDetails = dmcLTDetails;
    }

    @Override
    public void realmSet$facilityName(String facilityName) {
        this.facilityName = facilityName;
    }

    @Override
    public void realmSet$id(String id) {
        this.id = id;
    }

    /**
     * Any double is accepted, including values outside normal latitude or longitude ranges.
     */
    @Override
    public void realmSet$latitude(double latitude) {
        this.latitude = latitude;
    }

    @Override
    public void realmSet$longitude(double longitude) {
        this.longitude = longitude;
    }

    @Override
    public void realmSet$mobileno(long mobileno) {
        this.mobileno = mobileno;
    }

    @Override
    public void realmSet$pincode(int pincode) {
        this.pincode = pincode;
    }

    @Override
    public void realmSet$stateId(String stateId) {
        this.stateId = stateId;
    }

    @Override
    public void realmSet$userType(String userType) {
        this.userType = userType;
    }
}
