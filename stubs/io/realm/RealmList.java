// Stand-in for Realm Java's RealmList, a to-many link of a model: a plain list of the linked
// objects, filled by the JSON import from an array of objects.
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {
}
