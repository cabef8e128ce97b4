/*
 * Builds a new raw HashMap on each call to retrieve and fills it with three fixed string-to-string
 * entries, so a caller can change the returned map without affecting later calls.
 */
package com.u.securekeys;

import java.util.HashMap;

final class ProcessedMap {
    public static final HashMap retrieve() {
        final HashMap inner = new HashMap();
        inner.put("4f7b9e3fe47b8e700894b9bf59c0abbeb50e52822de1eca794c1cf21d5072af3", "IZQ9MiviJFFDBgJcX/pvQOeGBNyX6pu0Nc7oUfF9lbIq1CWkAINxzL0OJeZ2CPXM");
        inner.put("b360a237f8f18abbe4d18a85a9447161969296293aa553cf52e8f610ab36a275", "IZQ2AfpsQPGEHzEcB/fwYAPw+aiBI+CwBjcfJVOHDkutUMqCO+Tsli8CX9GQiHjG");
        inner.put("8952f8463a64ff0fbede9ee47138a14c1a68ef1c4550c4b37eda8cf5c0aa68e0", "IZQ9IkiuBXRVDfCxA/wnQEPiURwp7PhAm3PJ9p2u5R4IYZfk/RPOcswOx9CvOkPV");
        return inner;
    }
}
