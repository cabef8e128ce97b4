package io.realm.internal.a;

import io.realm.RealmFieldType;
import io.realm.internal.Table;

import java.util.List;
import java.util.Locale;
import java.util.Set;

class b extends c {

    private final Table table;

    b(final Table rootTable, final String rootName, final Set<RealmFieldType> primitiveFieldTypes, final Set<RealmFieldType> linkedFieldTypes) {
        super(rootName, primitiveFieldTypes, linkedFieldTypes);
        this.table = rootTable;
    }

    @Override
    protected void a(List<String> fields) {
        String fieldName = null;
        RealmFieldType fieldType= null;
        String tableName = null;
        int fieldDescriptorsLength = fields.size();
        long[] columnIndices = new long[fieldDescriptorsLength];
        Table table = this.table;

        // Every name but the last is checked by a(tableName, fieldName, fieldType) and replaces
        // table with table.c(columnIndex) for the next name. The last name's type is not checked
        // here.
        for (int i = 0; i < fieldDescriptorsLength; i++) {
            fieldName = fields.get(i);
            // Null or empty names are rejected before any lookup is made.
            if (fieldName == null || fieldName.length() <= 0) {
                throw new IllegalArgumentException("Invalid query: Field descriptor contains an empty field.  A field description may not begin with or contain adjacent periods ('.').");
            }

            tableName = table.h();
            long columnIndex = table.a(fieldName);
            if (columnIndex < 0) {
                throw new IllegalArgumentException(String.format(Locale.US, "Invalid query: field '%s' not found in table '%s'.", fieldName, tableName));
            }

            // Check the column type for all but the last field name.
            fieldType = table.b(columnIndex);
            if (i < fieldDescriptorsLength - 1) {
                a(tableName, fieldName, fieldType);
                table = table.c(columnIndex);
            }
            columnIndices[i] = columnIndex;
        }
        // An empty list skips the loop, so this receives a null name, type and table name with
        // zero-length arrays. The second array is always all zeros.
        a(tableName, fieldName, fieldType, columnIndices, new long[fieldDescriptorsLength]);
    }
}
