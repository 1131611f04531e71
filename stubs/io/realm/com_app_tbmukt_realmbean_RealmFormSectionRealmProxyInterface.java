// Stand-in for the accessor interface that Realm's annotation processor generates for
// RealmFormSection: one realmGet$/realmSet$ pair per field, which the model implements on its fields.
package io.realm;

import com.app.tbmukt.realmbean.RealmQuestions;

public interface com_app_tbmukt_realmbean_RealmFormSectionRealmProxyInterface {
    String realmGet$formId();
    String realmGet$id();
    String realmGet$language();
    String realmGet$questions();
    RealmList<RealmQuestions> realmGet$realmQuestions();
    String realmGet$section();
    String realmGet$subSection();
    void realmSet$formId(String formId);
    void realmSet$id(String id);
    void realmSet$language(String language);
    void realmSet$questions(String questions);
    void realmSet$realmQuestions(RealmList<RealmQuestions> realmQuestions);
    void realmSet$section(String section);
    void realmSet$subSection(String subSection);
}
