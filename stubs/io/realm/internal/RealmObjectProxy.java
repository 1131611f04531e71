// Stand-in for Realm Java's RealmObjectProxy, the interface of Realm's generated proxy classes.
// The stand-in keeps the model objects themselves, so no class implements it.
package io.realm.internal;

public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
