// Stand-in for the accessor interface that Realm's annotation processor generates for
// RealmForm: one realmGet$/realmSet$ pair per field, which the model implements on its fields.
package io.realm;


public interface com_app_tbmukt_realmbean_RealmFormRealmProxyInterface {
    String realmGet$createdAt();
    String realmGet$displayOrder();
    String realmGet$formName();
    String realmGet$formType();
    String realmGet$id();
    String realmGet$status();
    String realmGet$updatedAt();
    void realmSet$createdAt(String createdAt);
    void realmSet$displayOrder(String displayOrder);
    void realmSet$formName(String formName);
    void realmSet$formType(String formType);
    void realmSet$id(String id);
    void realmSet$status(String status);
    void realmSet$updatedAt(String updatedAt);
}
