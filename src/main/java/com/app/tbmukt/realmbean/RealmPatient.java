package com.app.tbmukt.realmbean;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

/**
 * Patient rows, from the server (savePatientResponse, saveSyncPatientResponse) or registered on
 * the device. Place ids link to the state, district, block and village rows; the names are kept as
 * they were sent.
 */
public class RealmPatient extends RealmObject
{
    /**
     * Primary key: no two stored patients share an id.
     */
    @PrimaryKey
    private String id;
    private String firstName;
    private String middleName;
    private String lastName;
    private String mobile;
    private String aadharId;
    private String nikshayId;
    private int age;
    private String gender;
    private Date birthDate;
    private String stateId;
    private String districtId;
    private String districtName;
    private String blockId;
    private String blockName;
    private String villageId;
    private String villageName;
    private String submitBy;
    /**
     * The location object of the registration, kept as its JSON text.
     */
    private String location;
    /**
     * Both flags start as true, as in RealmNCDInputForm, so a patient stored as the server sent it
     * counts as synced. A registration saved offline sets isSync false, an offline edit of a synced
     * patient sets isUpdate false.
     */
    private boolean isSync;
    private boolean isUpdate;

    /**
     * Every new row starts out counted as synced. A row is marked for upload only when code clears
     * one of these flags.
     */
    public RealmPatient() {
        isSync = true;
        isUpdate = true;
    }

    public String getId() {
        return id;
    }

    /**
     * The patient's name is the first-name field, which the registration screen edits on its own.
     */
    public String getName() {
        return firstName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getMobile() {
        return mobile;
    }

    public String getAadharId() {
        return aadharId;
    }

    public String getNikshayId() {
        return nikshayId;
    }

    public int getAge() {
        return age;
    }

    public String getGender() {
        return gender;
    }

    public Date getBirthDate() {
        return birthDate;
    }

    public String getStateId() {
        return stateId;
    }

    public String getDistrictId() {
        return districtId;
    }

    public String getDistrictName() {
        return districtName;
    }

    public String getBlockId() {
        return blockId;
    }

    public String getBlockName() {
        return blockName;
    }

    public String getVillageId() {
        return villageId;
    }

    public boolean isSync() {
        return isSync;
    }

    /**
     * Looks the name up in the stored villages. Returns null when no village has this id.
     */
    public String getVillageName(String villageId) {
        // Each call opens and closes its own default Realm. The found village object is no longer
        // valid after close, so its name is read inside the try. The returned String stays usable
        // afterwards.
        Realm realm = Realm.getDefaultInstance();
        try {
            RealmVillage village = realm.where(RealmVillage.class).equalTo("id", villageId).findFirst();
            return village != null ? village.getVillageName() : null;
        } finally {
            realm.close();
        }
    }
}
