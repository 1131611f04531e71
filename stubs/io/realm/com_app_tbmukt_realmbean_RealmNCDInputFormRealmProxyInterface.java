// Stand-in for the accessor interface that Realm's annotation processor generates for
// RealmNCDInputForm: one realmGet$/realmSet$ pair per field, which the model implements on its fields.
package io.realm;

import java.util.Date;

public interface com_app_tbmukt_realmbean_RealmNCDInputFormRealmProxyInterface {
    String realmGet$aadharId();
    String realmGet$blockId();
    String realmGet$createdAt();
    Date realmGet$dataCollectedDate();
    String realmGet$districtId();
    String realmGet$formId();
    String realmGet$id();
    boolean realmGet$isSync();
    boolean realmGet$isUpdate();
    String realmGet$nikshayId();
    String realmGet$patientId();
    String realmGet$responses();
    String realmGet$stateId();
    String realmGet$submitBy();
    String realmGet$updatedAt();
    String realmGet$villageId();
    int realmGet$year();
    void realmSet$aadharId(String aadharId);
    void realmSet$blockId(String blockId);
    void realmSet$createdAt(String createdAt);
    void realmSet$dataCollectedDate(Date dataCollectedDate);
    void realmSet$districtId(String districtId);
    void realmSet$formId(String formId);
    void realmSet$id(String id);
    void realmSet$isSync(boolean isSync);
    void realmSet$isUpdate(boolean isUpdate);
    void realmSet$nikshayId(String nikshayId);
    void realmSet$patientId(String patientId);
    void realmSet$responses(String responses);
    void realmSet$stateId(String stateId);
    void realmSet$submitBy(String submitBy);
    void realmSet$updatedAt(String updatedAt);
    void realmSet$villageId(String villageId);
    void realmSet$year(int year);
}
