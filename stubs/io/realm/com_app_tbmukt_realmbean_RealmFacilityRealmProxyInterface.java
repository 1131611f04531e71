// Stand-in for the accessor interface that Realm's annotation processor generates for
// RealmFacility: one realmGet$/realmSet$ pair per field, which the model implements on its fields.
package io.realm;


public interface com_app_tbmukt_realmbean_RealmFacilityRealmProxyInterface {
    String realmGet$address();
    String realmGet$blockId();
    String realmGet$blockName();
    String realmGet$contactPerson();
    String realmGet$contactPersonName();
    String realmGet$districtId();
    String realmGet$dmcLTDetails();
    String realmGet$facilityName();
    String realmGet$id();
    double realmGet$latitude();
    double realmGet$longitude();
    long realmGet$mobileno();
    int realmGet$pincode();
    String realmGet$stateId();
    String realmGet$userType();
    void realmSet$address(String address);
    void realmSet$blockId(String blockId);
    void realmSet$blockName(String blockName);
    void realmSet$contactPerson(String contactPerson);
    void realmSet$contactPersonName(String contactPersonName);
    void realmSet$districtId(String districtId);
    void realmSet$dmcLTDetails(String dmcLTDetails);
    void realmSet$facilityName(String facilityName);
    void realmSet$id(String id);
    void realmSet$latitude(double latitude);
    void realmSet$longitude(double longitude);
    void realmSet$mobileno(long mobileno);
    void realmSet$pincode(int pincode);
    void realmSet$stateId(String stateId);
    void realmSet$userType(String userType);
}
