/*
 * Maps the Program model onto the class_Program table of a Realm file. Accessors read and write
 * the bound row through column indices, and static helpers create, check, fill and copy such rows.
 * validateTable checks the file's table and returns a ProgramColumnInfo that the proxy constructor
 * receives, so every getter and setter relies on that check having run against the open file.
 * Objects enter the table from a parsed JSONObject, a streaming JsonReader or another Program, and
 * leave it as plain Program instances through createDetachedCopy. equals and hashCode identify an
 * object by its row's location, not by its field values.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Table;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import re.touchwa.king.model.Program;

/**
 * Subclass of Program whose overridden getters and setters go straight to the bound database row
 * through the inherited realm and row references, rather than to anything held in the Java object.
 */
public class ProgramRealmProxy extends Program
    implements RealmObjectProxy {

    /**
     * Holds the position of each of the five Program columns in one table, resolved once so
     * accessors can use plain long indices instead of name lookups.
     */
    static final class ProgramColumnInfo extends ColumnInfo {

        public final long mProgramCodeIndex;
        public final long pointsBalanceIndex;
        public final long nextBenefitPercIndex;
        public final long nextBenefitPointsIndex;
        public final long nextBenefitMessageIndex;

        /**
         * Each index is looked up by field name in the given table and also stored under that name
         * in a map handed to setIndicesMap. The map keys must match the column names that
         * initTable creates.
         */
        ProgramColumnInfo(String path, Table table) {
            final Map<String, Long> indicesMap = new HashMap<String, Long>(5);
            this.mProgramCodeIndex = getValidColumnIndex(path, table, "Program", "mProgramCode");
            indicesMap.put("mProgramCode", this.mProgramCodeIndex);
            this.pointsBalanceIndex = getValidColumnIndex(path, table, "Program", "pointsBalance");
            indicesMap.put("pointsBalance", this.pointsBalanceIndex);
            this.nextBenefitPercIndex = getValidColumnIndex(path, table, "Program", "nextBenefitPerc");
            indicesMap.put("nextBenefitPerc", this.nextBenefitPercIndex);
            this.nextBenefitPointsIndex = getValidColumnIndex(path, table, "Program", "nextBenefitPoints");
            indicesMap.put("nextBenefitPoints", this.nextBenefitPointsIndex);
            this.nextBenefitMessageIndex = getValidColumnIndex(path, table, "Program", "nextBenefitMessage");
            indicesMap.put("nextBenefitMessage", this.nextBenefitMessageIndex);

            setIndicesMap(indicesMap);
        }
    }

    /**
     * Set once in the constructor and shared by every accessor; all column indices used by this
     * proxy come from here.
     */
    private final ProgramColumnInfo columnInfo;

    /**
     * Lists the fields in the same order as the columns added in initTable. The list is
     * unmodifiable, so callers of getFieldNames cannot alter it.
     */
    private static final List<String> FIELD_NAMES;
    static {
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("mProgramCode");
        fieldNames.add("pointsBalance");
        fieldNames.add("nextBenefitPerc");
        fieldNames.add("nextBenefitPoints");
        fieldNames.add("nextBenefitMessage");
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    ProgramRealmProxy(ColumnInfo columnInfo) {
        // The cast requires a ProgramColumnInfo; any other ColumnInfo subtype fails here with
        // ClassCastException.
        this.columnInfo = (ProgramColumnInfo) columnInfo;
    }

    @Override
    public String getmProgramCode() {
        // Every accessor checks the owning Realm first, so a closed or invalid Realm fails before
        // the row is touched.
        realm.checkIfValid();
        // The column is nullable, so this can return null for a row that never had the field set.
        return (java.lang.String) row.getString(columnInfo.mProgramCodeIndex);
    }

    @Override
    public void setmProgramCode(String value) {
        realm.checkIfValid();
        // A null value goes through setNull because setString is only called with a real string.
        // This is allowed because the column was created nullable.
        if (value == null) {
            row.setNull(columnInfo.mProgramCodeIndex);
            return;
        }
        row.setString(columnInfo.mProgramCodeIndex, value);
    }

    @Override
    public int getPointsBalance() {
        realm.checkIfValid();
        // The column stores a long, and the cast keeps only the low 32 bits, so a stored
        // 4294967297 reads back as 1.
        return (int) row.getLong(columnInfo.pointsBalanceIndex);
    }

    @Override
    public void setPointsBalance(int value) {
        realm.checkIfValid();
        // Widening int to long is exact, so any value written here reads back unchanged through
        // getPointsBalance.
        row.setLong(columnInfo.pointsBalanceIndex, (long) value);
    }

    @Override
    public String getNextBenefitPerc() {
        realm.checkIfValid();
        return (java.lang.String) row.getString(columnInfo.nextBenefitPercIndex);
    }

    @Override
    public void setNextBenefitPerc(String value) {
        realm.checkIfValid();
        // Same null handling as setmProgramCode; nextBenefitPerc is a nullable string column.
        if (value == null) {
            row.setNull(columnInfo.nextBenefitPercIndex);
            return;
        }
        row.setString(columnInfo.nextBenefitPercIndex, value);
    }

    @Override
    public int getNextBenefitPoints() {
        realm.checkIfValid();
        // Same 32-bit narrowing as getPointsBalance.
        return (int) row.getLong(columnInfo.nextBenefitPointsIndex);
    }

    @Override
    public void setNextBenefitPoints(int value) {
        realm.checkIfValid();
        row.setLong(columnInfo.nextBenefitPointsIndex, (long) value);
    }

    @Override
    public String getNextBenefitMessage() {
        realm.checkIfValid();
        return (java.lang.String) row.getString(columnInfo.nextBenefitMessageIndex);
    }

    @Override
    public void setNextBenefitMessage(String value) {
        realm.checkIfValid();
        // The message column accepts null, so clearing it stores a null cell rather than an empty
        // string.
        if (value == null) {
            row.setNull(columnInfo.nextBenefitMessageIndex);
            return;
        }
        row.setString(columnInfo.nextBenefitMessageIndex, value);
    }

    /**
     * Creates the table only when it is absent. String columns are added as nullable and integer
     * columns as not nullable, which are the same rules validateTable later enforces.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_Program")) {
            Table table = transaction.getTable("class_Program");
            table.addColumn(RealmFieldType.STRING, "mProgramCode", true);
            table.addColumn(RealmFieldType.INTEGER, "pointsBalance", false);
            table.addColumn(RealmFieldType.STRING, "nextBenefitPerc", true);
            table.addColumn(RealmFieldType.INTEGER, "nextBenefitPoints", false);
            table.addColumn(RealmFieldType.STRING, "nextBenefitMessage", true);
            table.setPrimaryKey("");
            return table;
        }
        // An existing table is returned as it is, without any schema check; validateTable does
        // that work.
        return transaction.getTable("class_Program");
    }

    /**
     * Checks that the file's table matches this model, in order: table present, exactly five
     * columns, then for each field its presence, type and nullability. The first mismatch throws
     * RealmMigrationNeededException carrying the file path.
     */
    public static ProgramColumnInfo validateTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_Program")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The Program class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_Program");
        final long columnCount = table.getColumnCount();
        // The count is checked before the names, so a table with the five expected columns plus
        // one more fails here.
        if (columnCount != 5) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 5 but was " + columnCount);
        }
        // Maps column name to type so each field can be looked up by name whatever its position in
        // the table.
        Map<String, RealmFieldType> columnTypes = new HashMap<String, RealmFieldType>();
        for (long i = 0; i < columnCount; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        // Built before the per-field checks because the nullability checks below need its resolved
        // indices.
        final ProgramColumnInfo columnInfo = new ProgramColumnInfo(transaction.getPath(), table);

        if (!columnTypes.containsKey("mProgramCode")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'mProgramCode' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("mProgramCode") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'mProgramCode' in existing Realm file.");
        }
        // String fields must be nullable. A column marked required in the file is rejected rather
        // than read with a different null rule.
        if (!table.isColumnNullable(columnInfo.mProgramCodeIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'mProgramCode' is required. Either set @Required to field 'mProgramCode' or migrate using io.realm.internal.Table.convertColumnToNullable().");
        }
        if (!columnTypes.containsKey("pointsBalance")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'pointsBalance' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("pointsBalance") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'pointsBalance' in existing Realm file.");
        }
        // Integer fields must not be nullable, the reverse of the string rule, since an int getter
        // has no way to return null.
        if (table.isColumnNullable(columnInfo.pointsBalanceIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'pointsBalance' does support null values in the existing Realm file. Use corresponding boxed type for field 'pointsBalance' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        if (!columnTypes.containsKey("nextBenefitPerc")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'nextBenefitPerc' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("nextBenefitPerc") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'nextBenefitPerc' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.nextBenefitPercIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'nextBenefitPerc' is required. Either set @Required to field 'nextBenefitPerc' or migrate using io.realm.internal.Table.convertColumnToNullable().");
        }
        if (!columnTypes.containsKey("nextBenefitPoints")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'nextBenefitPoints' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("nextBenefitPoints") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'nextBenefitPoints' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.nextBenefitPointsIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'nextBenefitPoints' does support null values in the existing Realm file. Use corresponding boxed type for field 'nextBenefitPoints' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        if (!columnTypes.containsKey("nextBenefitMessage")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'nextBenefitMessage' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("nextBenefitMessage") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'nextBenefitMessage' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.nextBenefitMessageIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'nextBenefitMessage' is required. Either set @Required to field 'nextBenefitMessage' or migrate using io.realm.internal.Table.convertColumnToNullable().");
        }
        // Reached only when all three checks have passed for all five fields; the caller passes
        // this result to the proxy constructor.
        return columnInfo;
    }

    /**
     * Returns the shared unmodifiable list, not a copy.
     */
    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    /**
     * Always creates a new object first and then sets only the keys present in json. Missing keys
     * leave the new row's default values. A JSON null clears a string field but throws for an int
     * field.
     */
    public static Program createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        Program obj = realm.createObject(Program.class);
        if (json.has("mProgramCode")) {
            if (json.isNull("mProgramCode")) {
                obj.setmProgramCode(null);
            }
            else {
                obj.setmProgramCode((String) json.getString("mProgramCode"));
            }
        }
        if (json.has("pointsBalance")) {
            if (json.isNull("pointsBalance")) {
                // Fields already set above remain on the object, which was created before this
                // check.
                throw new IllegalArgumentException("Trying to set non-nullable field pointsBalance to null.");
            } else {
                // JSONObject.getInt accepts a number or a numeric string and throws JSONException
                // for anything else.
                obj.setPointsBalance((int) json.getInt("pointsBalance"));
            }
        }
        if (json.has("nextBenefitPerc")) {
            if (json.isNull("nextBenefitPerc")) {
                obj.setNextBenefitPerc(null);
            }
            else {
                obj.setNextBenefitPerc((String) json.getString("nextBenefitPerc"));
            }
        }
        if (json.has("nextBenefitPoints")) {
            if (json.isNull("nextBenefitPoints")) {
                throw new IllegalArgumentException("Trying to set non-nullable field nextBenefitPoints to null.");
            } else {
                obj.setNextBenefitPoints((int) json.getInt("nextBenefitPoints"));
            }
        }
        if (json.has("nextBenefitMessage")) {
            if (json.isNull("nextBenefitMessage")) {
                obj.setNextBenefitMessage(null);
            }
            else {
                obj.setNextBenefitMessage((String) json.getString("nextBenefitMessage"));
            }
        }
        return obj;
    }

    /**
     * The reader must be positioned at the start of a JSON object; the loop consumes it through
     * endObject. Properties may come in any order, and a repeated name is applied again, so the
     * last value wins.
     */
    public static Program createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        Program obj = realm.createObject(Program.class);
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("mProgramCode")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setmProgramCode(null);
                } else {
                    obj.setmProgramCode((String) reader.nextString());
                }
            } else if (name.equals("pointsBalance")) {
                if (reader.peek() == JsonToken.NULL) {
                    // The null token is consumed before the throw.
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field pointsBalance to null.");
                } else {
                    obj.setPointsBalance((int) reader.nextInt());
                }
            } else if (name.equals("nextBenefitPerc")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setNextBenefitPerc(null);
                } else {
                    obj.setNextBenefitPerc((String) reader.nextString());
                }
            } else if (name.equals("nextBenefitPoints")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field nextBenefitPoints to null.");
                } else {
                    obj.setNextBenefitPoints((int) reader.nextInt());
                }
            } else if (name.equals("nextBenefitMessage")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setNextBenefitMessage(null);
                } else {
                    obj.setNextBenefitMessage((String) reader.nextString());
                }
            } else {
                // Unknown property names are skipped with their whole value, so extra JSON fields,
                // even nested ones, do not break parsing.
                reader.skipValue();
            }
        }
        reader.endObject();
        return obj;
    }

    /**
     * Returns the object unchanged when it already belongs to a Realm opened on the same file
     * path. A null realm reference, as on a plain new Program, goes to copy instead.
     */
    public static Program copyOrUpdate(Realm realm, Program object, boolean update, Map<RealmObject,RealmObjectProxy> cache) {
        if (object.realm != null && object.realm.getPath().equals(realm.getPath())) {
            return object;
        }
        return copy(realm, object, update, cache);
    }

    public static Program copy(Realm realm, Program newObject, boolean update, Map<RealmObject,RealmObjectProxy> cache) {
        Program realmObject = realm.createObject(Program.class);
        // The mapping is cached before the fields are copied, so the cache entry exists while the
        // remaining setters run.
        cache.put(newObject, (RealmObjectProxy) realmObject);
        // Each value is read through newObject's own getter, so a source that is itself a proxy is
        // read from its row.
        realmObject.setmProgramCode(newObject.getmProgramCode());
        realmObject.setPointsBalance(newObject.getPointsBalance());
        realmObject.setNextBenefitPerc(newObject.getNextBenefitPerc());
        realmObject.setNextBenefitPoints(newObject.getNextBenefitPoints());
        realmObject.setNextBenefitMessage(newObject.getNextBenefitMessage());
        return realmObject;
    }

    /**
     * Builds a plain Program whose fields hold values rather than row references. A depth past
     * maxDepth gives null; for example, currentDepth 3 with maxDepth 2 returns null. The cache
     * maps each source row object to its copy and the shallowest depth at which it was seen.
     */
    public static Program createDetachedCopy(Program realmObject, int currentDepth, int maxDepth, Map<RealmObject, CacheData<RealmObject>> cache) {
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        CacheData<RealmObject> cachedObject = cache.get(realmObject);
        Program standaloneObject;
        if (cachedObject != null) {
            // Reuse cached object or recreate it because it was encountered at a lower depth.
            if (currentDepth >= cachedObject.minDepth) {
                return (Program)cachedObject.object;
            }
            standaloneObject = (Program)cachedObject.object;
            cachedObject.minDepth = currentDepth;
        } else {
            // New copies are cached before their fields are filled.
            standaloneObject = new Program();
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmObject>(currentDepth, standaloneObject));
        }
        // All five fields are scalars, so copying them never reaches into other objects and the
        // depth limit only matters at entry.
        standaloneObject.setmProgramCode(realmObject.getmProgramCode());
        standaloneObject.setPointsBalance(realmObject.getPointsBalance());
        standaloneObject.setNextBenefitPerc(realmObject.getNextBenefitPerc());
        standaloneObject.setNextBenefitPoints(realmObject.getNextBenefitPoints());
        standaloneObject.setNextBenefitMessage(realmObject.getNextBenefitMessage());
        return standaloneObject;
    }

    @Override
    public String toString() {
        // An invalid object returns a fixed text, so no getter runs and checkIfValid has no chance
        // to throw.
        if (!isValid()) {
            return "Invalid object";
        }
        // Produces text such as Program =
        // [{mProgramCode:A1},{pointsBalance:40},{nextBenefitPerc:null},...]; null strings print as
        // the word null.
        StringBuilder stringBuilder = new StringBuilder("Program = [");
        stringBuilder.append("{mProgramCode:");
        stringBuilder.append(getmProgramCode() != null ? getmProgramCode(): "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{pointsBalance:");
        stringBuilder.append(getPointsBalance());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{nextBenefitPerc:");
        stringBuilder.append(getNextBenefitPerc() != null ? getNextBenefitPerc(): "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{nextBenefitPoints:");
        stringBuilder.append(getNextBenefitPoints());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{nextBenefitMessage:");
        stringBuilder.append(getNextBenefitMessage() != null ? getNextBenefitMessage(): "null");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public int hashCode() {
        // The hash combines file path, table name and row index, the same three values equals
        // compares, so equal proxies hash alike.
        String realmName = realm.getPath();
        String tableName = row.getTable().getName();
        long rowIndex = row.getIndex();

        // Starting at 17 and multiplying by 31 before each term means the order of the three parts
        // changes the result.
        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the high and low halves of the 64-bit index into one int; any index below 2^32
        // contributes itself, so row 7 adds 7.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing classes means a plain Program is never equal to a proxy, even with the same
        // field values.
        if (o == null || getClass() != o.getClass()) return false;

        ProgramRealmProxy aProgram = (ProgramRealmProxy)o;

        String path = realm.getPath();
        String otherPath = aProgram.realm.getPath();
        // Paths are compared in a null-safe way, treating two null paths as equal.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = row.getTable().getName();
        String otherTableName = aProgram.row.getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // Same file and table but a different row index means different objects, whatever their
        // field values.
        if (row.getIndex() != aProgram.row.getIndex())  return false;

        return true;
    }

    /**
     * Must match the name used in initTable and validateTable, which both refer to class_Program.
     */
    public static String getTableName() {
        return "class_Program";
    }
}
