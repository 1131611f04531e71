// Stand-in for the accessor interface that Realm's annotation processor generates for
// RealmDistricts: one realmGet$/realmSet$ pair per field, which the model implements on its fields.
package io.realm;


public interface com_app_tbmukt_realmbean_RealmDistrictsRealmProxyInterface {
    String realmGet$_id();
    String realmGet$countryId();
    String realmGet$createdAt();
    String realmGet$createdBy();
    String realmGet$deletedBy();
    String realmGet$deletionDate();
    String realmGet$districtName();
    String realmGet$id();
    long realmGet$population();
    String realmGet$stateId();
    String realmGet$status();
    long realmGet$targetForAgeAbove30();
    long realmGet$targetForAgeBetween18to30();
    String realmGet$updatedAt();
    void realmSet$_id(String _id);
    void realmSet$countryId(String countryId);
    void realmSet$createdAt(String createdAt);
    void realmSet$createdBy(String createdBy);
    void realmSet$deletedBy(String deletedBy);
    void realmSet$deletionDate(String deletionDate);
    void realmSet$districtName(String districtName);
    void realmSet$id(String id);
    void realmSet$population(long population);
    void realmSet$stateId(String stateId);
    void realmSet$status(String status);
    void realmSet$targetForAgeAbove30(long targetForAgeAbove30);
    void realmSet$targetForAgeBetween18to30(long targetForAgeBetween18to30);
    void realmSet$updatedAt(String updatedAt);
}
