// A stand-in for Realm's field-path lookup base, written for this app: splits a dotted field
// path, has a subclass (DynamicFieldDescriptor) resolve it over a table when first asked, and
// keeps the result.
package io.realm.internal.fields;

import io.realm.RealmFieldType;
import io.realm.internal.Table;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public abstract class FieldDescriptor {
    private final String path;
    private final Set<RealmFieldType> primitiveTypes;
    private final Set<RealmFieldType> linkTypes;
    private long[] columnIndices;

    protected FieldDescriptor(String path, Set<RealmFieldType> primitiveTypes, Set<RealmFieldType> linkTypes) {
        this.path = path;
        this.primitiveTypes = primitiveTypes;
        this.linkTypes = linkTypes;
    }

    // A lookup of path over table: a middle field must be of a link type, the last of a primitive type.
    public static FieldDescriptor createFieldDescriptor(Table table, String path, Set<RealmFieldType> primitiveTypes, Set<RealmFieldType> linkTypes) {
        return new DynamicFieldDescriptor(table, path, primitiveTypes, linkTypes);
    }

    public long[] getColumnKeys() {
        if (columnIndices == null) {
            compileFieldDescription(Arrays.asList((path == null ? "" : path).split("\\.", -1)));
        }
        return columnIndices;
    }

    protected abstract void compileFieldDescription(List<String> fields);

    protected void verifyInternalColumnType(String tableName, String fieldName, RealmFieldType type) {
        if (!linkTypes.contains(type)) {
            throw new IllegalArgumentException(String.format(Locale.US,
                    "Invalid query: field '%s' in table '%s' is of type '%s', which is not a link, so no field may follow it.",
                    fieldName, tableName, type));
        }
    }

    protected void setCompilationResults(String tableName, String fieldName, RealmFieldType fieldType, long[] columnIndices, long[] nativeTablePointers) {
        if (!primitiveTypes.contains(fieldType)) {
            throw new IllegalArgumentException(String.format(Locale.US,
                    "Invalid query: field '%s' in table '%s' is of type '%s', but must be one of %s.",
                    fieldName, tableName, fieldType, primitiveTypes));
        }
        this.columnIndices = columnIndices;
    }
}
