package com.app.tbmukt.realmbean;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * The logged-in user, written by saveUserResponse from the whole login response. The id is the
 * user's id. stateId and blockId hold JSON objects and districtId a JSON array, kept as their JSON
 * text; the screens parse them again.
 */
public class RealmUser extends RealmObject
{
    /**
     * Primary key, so at most one user row exists per user id.
     */
    @PrimaryKey
    private String id;
    /**
     * These hold JSON text, not plain ids. Read them with a JSON parser, not as a single id.
     */
    private String stateId;
    private String districtId;
    private String blockId;
    private String accessUpTo;

    public String getStateId() {
        return stateId;
    }

    public String getDistrictId() {
        return districtId;
    }

    public String getBlockId() {
        return blockId;
    }

    public String getAccessUpTo() {
        return accessUpTo;
    }
}
