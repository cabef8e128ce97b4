// A stand-in for Realm's RealmObject, written for this app: the models' base class, saved by serialization.
package io.realm;

import java.io.Serializable;

public abstract class RealmObject implements Serializable {
}
