/*
 * Holds one state as a Realm row; the primary-key id allows only one row per state id.
 */
package com.app.tbmukt.realmbean;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * State rows written by saveStatesResponse.
 */
public class RealmState extends RealmObject
{
    @PrimaryKey
    private String id;
    private String stateName;

    public String getId() {
        return id;
    }

    public String getStateName() {
        return stateName;
    }
}
