// A stand-in for Realm's RealmList, written for this app: a plain list field of a model.
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {
}
