// Stand-in for Realm Java's RealmObject, the base class of the models. It holds no state, so
// Gson sees only the model's own fields.
package io.realm;

public abstract class RealmObject {
}
