package com.app.tbmukt.realmbean;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Block rows written by saveBlockResponse. Each row is linked to its district through the
 * districtId string.
 */
public class RealmBlock extends RealmObject
{
    /**
     * Primary key: two blocks cannot share an id.
     */
    @PrimaryKey
    private String id;
    private String blockName;
    /**
     * A plain string rather than a Realm link, so a district's blocks are found by matching
     * districtId.
     */
    private String districtId;

    public String getId() {
        return id;
    }

    public String getBlockName() {
        return blockName;
    }
}
