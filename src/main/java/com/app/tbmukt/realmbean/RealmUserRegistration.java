package com.app.tbmukt.realmbean;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * The registration record written by saveUserRegistrationDetails; only its id is a known column.
 */
public class RealmUserRegistration extends RealmObject
{
    /**
     * Primary key: at most one registration row exists per id.
     */
    @PrimaryKey
    private String id;
}
