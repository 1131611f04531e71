package com.app.tbmukt.realmbean;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Village rows written by saveVillageResponse. Each row is linked to its block through the blockId
 * string.
 */
public class RealmVillage extends RealmObject
{
    /**
     * RealmPatient.getVillageName finds a village by this id.
     */
    @PrimaryKey
    private String id;
    private String villageName;
    /**
     * This is plain text, not a Realm link, so nothing follows or updates it when block rows
     * change.
     */
    private String blockId;

    public String getId() {
        return id;
    }

    public String getVillageName() {
        return villageName;
    }
}
