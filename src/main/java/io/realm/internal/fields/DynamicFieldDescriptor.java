/*
 * Turns a field path, already split into a list of names, into column keys by walking live Table
 * metadata from a root table. Each name is looked up as a column in the current table. Every name
 * but the last must pass the link-type check, and the walk then moves to that column's target
 * table. The final table name, field name, field type and the per-name keys go to
 * setCompilationResults, inherited from FieldDescriptor.
 */
package io.realm.internal.fields;

import io.realm.RealmFieldType;
import io.realm.internal.Table;

import java.util.List;
import java.util.Locale;
import java.util.Set;

class DynamicFieldDescriptor extends FieldDescriptor {

    /**
     * Root table for every walk. compileFieldDescription copies it into a local and moves only
     * that copy, so this field never changes.
     */
    private final Table table;

    DynamicFieldDescriptor(final Table rootTable, final String rootName, final Set<RealmFieldType> primitiveFieldTypes, final Set<RealmFieldType> linkedFieldTypes) {
        super(rootName, primitiveFieldTypes, linkedFieldTypes);
        this.table = rootTable;
    }

    @Override
    protected void compileFieldDescription(List<String> fields) {
        String fieldName = null;
        RealmFieldType fieldType= null;
        String tableName = null;
        int fieldDescriptorsLength = fields.size();
        // Filled in path order. For names [owner, name], index 0 holds owner's key in the root
        // table and index 1 holds name's key in owner's link target.
        long[] columnIndices = new long[fieldDescriptorsLength];
        Table table = this.table;

        // Every name but the last is checked by verifyInternalColumnType and replaces table with
        // table.getLinkTarget(columnIndex) for the next name. The last name's type is not checked
        // here.
        for (int i = 0; i < fieldDescriptorsLength; i++) {
            fieldName = fields.get(i);
            if (fieldName == null || fieldName.length() <= 0) {
                throw new IllegalArgumentException("Invalid query: Field descriptor contains an empty field.  A field description may not begin with or contain adjacent periods ('.').");
            }

            tableName = table.getClassName();
            long columnIndex = table.getColumnKey(fieldName);
            // A negative key from getColumnKey means the name is not a column of the current
            // table.
            if (columnIndex < 0) {
                throw new IllegalArgumentException(String.format(Locale.US, "Invalid query: field '%s' not found in table '%s'.", fieldName, tableName));
            }

            // Check the column type for all but the last field name.
            fieldType = table.getColumnType(columnIndex);
            if (i < fieldDescriptorsLength - 1) {
                verifyInternalColumnType(tableName, fieldName, fieldType);
                table = table.getLinkTarget(columnIndex);
            }
            columnIndices[i] = columnIndex;
        }
        // tableName and fieldType describe the table holding the last name. With an empty list the
        // loop never runs, so the name and type stay null and both arrays are empty. The last
        // array is always all zeros.
        setCompilationResults(tableName, fieldName, fieldType, columnIndices, new long[fieldDescriptorsLength]);
    }
}
