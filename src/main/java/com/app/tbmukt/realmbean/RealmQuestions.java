package com.app.tbmukt.realmbean;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A question linked from RealmFormSection.realmQuestions. Nothing reads its columns, so only its
 * key is declared.
 */
public class RealmQuestions extends RealmObject
{
    /**
     * Primary key: no two stored questions share an id.
     */
    @PrimaryKey
    private String id;
}
