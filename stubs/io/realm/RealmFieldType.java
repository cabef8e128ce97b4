// A stand-in for Realm's RealmFieldType, written for this app: the types a model's fields map to.
package io.realm;

public enum RealmFieldType {
    INTEGER, BOOLEAN, STRING, FLOAT, DOUBLE, DATE, OBJECT, LIST,
    INTEGER_LIST, BOOLEAN_LIST, STRING_LIST, FLOAT_LIST, DOUBLE_LIST, DATE_LIST
}
