/*
 * Maps the Statement model onto a Realm table named "class_Statement" with seven string columns,
 * keyed by the non-nullable operationToken column. Each proxy instance wraps one table row through
 * the realm and row fields it inherits. Its accessors read and write that row through column
 * indexes cached in a StatementColumnInfo. The static methods create or check the table, build
 * managed objects from a JSONObject or a JsonReader stream, copy or update unmanaged objects into
 * a Realm, and make unmanaged copies back out. Before any proxy is built, the table must exist and
 * its StatementColumnInfo must have been resolved, because every accessor relies on those indexes.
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

import re.touchwa.king.model.Statement;

/**
 * Subclasses the model so that callers holding a Statement reference transparently read and write
 * the underlying row instead of plain Java fields.
 */
public class StatementRealmProxy extends Statement
    implements RealmObjectProxy {

    /**
     * Names are listed in the same order as the columns that initTable adds, and the list is
     * wrapped unmodifiable so the shared instance returned by getFieldNames cannot be altered.
     */
    private static final List<String> FIELD_NAMES;
    static {
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("operationToken");
        fieldNames.add("store");
        fieldNames.add("storeAddress");
        fieldNames.add("operationType");
        fieldNames.add("operationDescription");
        fieldNames.add("points");
        fieldNames.add("when");
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    /**
     * Column indexes are resolved once, so each getter and setter reaches its cell by a stored
     * long rather than by looking up a column name.
     */
    private final StatementColumnInfo columnInfo;

    /**
     * The cast expects the StatementColumnInfo for this table, so passing ColumnInfo built for
     * another class fails here with a ClassCastException.
     */
    StatementRealmProxy(ColumnInfo columnInfo) {
        this.columnInfo = (StatementColumnInfo) columnInfo;
    }

    @Override
    public String getOperationToken() {
        // Every accessor calls realm.checkIfValid before touching the row, so the Realm's validity
        // check runs on each read and each write.
        realm.checkIfValid();
            return (java.lang.String) row.getString(columnInfo.operationTokenIndex);
    }

    @Override
    public void setOperationToken(String value) {
        realm.checkIfValid();
        // operationToken is created non-nullable and validated as such, so a null is rejected here
        // with a clear message before it reaches the row.
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field operationToken to null.");
        }
        row.setString(columnInfo.operationTokenIndex, value);
    }

    @Override
    public String getStore() {
        realm.checkIfValid();
            return (java.lang.String) row.getString(columnInfo.storeIndex);
    }

    @Override
    public void setStore(String value) {
        realm.checkIfValid();
        if (value == null) {
                // The six nullable columns store null through setNull, and the return skips the
                // string write that follows.
                row.setNull(columnInfo.storeIndex);
                return;
        }
            row.setString(columnInfo.storeIndex, value);
    }

    @Override
    public String getStoreAddress() {
        realm.checkIfValid();
            return (java.lang.String) row.getString(columnInfo.storeAddressIndex);
    }

    @Override
    public void setStoreAddress(String value) {
        realm.checkIfValid();
        if (value == null) {
                row.setNull(columnInfo.storeAddressIndex);
                return;
        }
            row.setString(columnInfo.storeAddressIndex, value);
    }

    @Override
    public String getOperationType() {
        realm.checkIfValid();
            return (java.lang.String) row.getString(columnInfo.operationTypeIndex);
    }

    @Override
    public void setOperationType(String value) {
        realm.checkIfValid();
        if (value == null) {
                row.setNull(columnInfo.operationTypeIndex);
                return;
        }
            row.setString(columnInfo.operationTypeIndex, value);
    }

    @Override
    public String getOperationDescription() {
        realm.checkIfValid();
            return (java.lang.String) row.getString(columnInfo.operationDescriptionIndex);
    }

    @Override
    public void setOperationDescription(String value) {
        realm.checkIfValid();
        if (value == null) {
                row.setNull(columnInfo.operationDescriptionIndex);
                return;
        }
            row.setString(columnInfo.operationDescriptionIndex, value);
    }

    @Override
    public String getPoints() {
        realm.checkIfValid();
            return (java.lang.String) row.getString(columnInfo.pointsIndex);
    }

    @Override
    public void setPoints(String value) {
        realm.checkIfValid();
        if (value == null) {
                row.setNull(columnInfo.pointsIndex);
                return;
        }
            row.setString(columnInfo.pointsIndex, value);
    }

    @Override
    public String getWhen() {
        realm.checkIfValid();
            return (java.lang.String) row.getString(columnInfo.whenIndex);
    }

    @Override
    public void setWhen(String value) {
        realm.checkIfValid();
        if (value == null) {
                row.setNull(columnInfo.whenIndex);
                return;
        }
            row.setString(columnInfo.whenIndex, value);
    }


    /**
     * Builds the table only when it is absent, and returns an existing table as is without
     * checking its shape, since validateTable does that. Only operationToken is added with
     * nullable false; the other six columns accept null.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        if(!transaction.hasTable("class_Statement")) {
            Table table = transaction.getTable("class_Statement");
            table.addColumn(RealmFieldType.STRING, "operationToken", false);
            table.addColumn(RealmFieldType.STRING, "store", true);
            table.addColumn(RealmFieldType.STRING, "storeAddress", true);
            table.addColumn(RealmFieldType.STRING, "operationType", true);
            table.addColumn(RealmFieldType.STRING, "operationDescription", true);
            table.addColumn(RealmFieldType.STRING, "points", true);
            table.addColumn(RealmFieldType.STRING, "when", true);
            // Both the search index and the primary key on operationToken are set here, because
            // validateTable later rejects a table that lacks either one.
            table.addSearchIndex(table.getColumnIndex("operationToken"));
            table.setPrimaryKey("operationToken");
            return table;
        }
        return transaction.getTable("class_Statement");
    }

    /**
     * Checks that the stored table matches this model and returns the resolved column indexes. The
     * checks run in order: the table exists, it has exactly seven columns, then each field's
     * presence, type and nullability, plus the primary key and index on operationToken. The first
     * failing check throws RealmMigrationNeededException carrying the Realm path.
     */
    public static StatementColumnInfo validateTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_Statement")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The Statement class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_Statement");
        // An extra or a dropped column fails here before any name is checked. For example, a table
        // with eight columns gives "expected 7 but was 8".
        if (table.getColumnCount() != 7) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 7 but was " + table.getColumnCount());
        }
        Map<String, RealmFieldType> columnTypes = new HashMap<String, RealmFieldType>();
        // Builds a name-to-type map from the seven column positions, so the per-field checks below
        // can look each field up by name regardless of its position.
        for (long i = 0; i < 7; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        // The column info is built before the per-field checks because the nullability tests below
        // read their column indexes from it.
        final StatementColumnInfo columnInfo = new StatementColumnInfo(transaction.getPath(), table);

        if (!columnTypes.containsKey("operationToken")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'operationToken' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("operationToken") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'operationToken' in existing Realm file.");
        }
        // The key column is held to the opposite rule from the others: it must not accept null.
        if (table.isColumnNullable(columnInfo.operationTokenIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'operationToken' does support null values in the existing Realm file. Remove @Required or @PrimaryKey from field 'operationToken' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        // getPrimaryKey returns a column index, so the key is accepted only when that index is
        // exactly the position of operationToken.
        if (table.getPrimaryKey() != table.getColumnIndex("operationToken")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Primary key not defined for field 'operationToken' in existing Realm file. Add @PrimaryKey.");
        }
        if (!table.hasSearchIndex(table.getColumnIndex("operationToken"))) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Index not defined for field 'operationToken' in existing Realm file. Either set @Index or migrate using io.realm.internal.Table.removeSearchIndex().");
        }
        if (!columnTypes.containsKey("store")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'store' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("store") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'store' in existing Realm file.");
        }
        // Each of the six remaining fields must be nullable, to match the setters, which write
        // null through setNull.
        if (!table.isColumnNullable(columnInfo.storeIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'store' is required. Either set @Required to field 'store' or migrate using io.realm.internal.Table.convertColumnToNullable().");
        }
        if (!columnTypes.containsKey("storeAddress")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'storeAddress' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("storeAddress") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'storeAddress' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.storeAddressIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'storeAddress' is required. Either set @Required to field 'storeAddress' or migrate using io.realm.internal.Table.convertColumnToNullable().");
        }
        if (!columnTypes.containsKey("operationType")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'operationType' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("operationType") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'operationType' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.operationTypeIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'operationType' is required. Either set @Required to field 'operationType' or migrate using io.realm.internal.Table.convertColumnToNullable().");
        }
        if (!columnTypes.containsKey("operationDescription")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'operationDescription' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("operationDescription") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'operationDescription' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.operationDescriptionIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'operationDescription' is required. Either set @Required to field 'operationDescription' or migrate using io.realm.internal.Table.convertColumnToNullable().");
        }
        if (!columnTypes.containsKey("points")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'points' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("points") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'points' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.pointsIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'points' is required. Either set @Required to field 'points' or migrate using io.realm.internal.Table.convertColumnToNullable().");
        }
        if (!columnTypes.containsKey("when")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'when' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("when") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'when' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.whenIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'when' is required. Either set @Required to field 'when' or migrate using io.realm.internal.Table.convertColumnToNullable().");
        }
        return columnInfo;
    }

    /**
     * Returns the shared unmodifiable list built in the static block.
     */
    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    /**
     * When update is true and the JSON carries a non-null operationToken, the existing row with
     * that key is reused; otherwise a new row is created. Afterwards, only keys present in the
     * JSON are written: absent keys leave the row unchanged, and JSON nulls clear the column. For
     * example, update true with {"operationToken":"A","points":"5"} on an existing row "A" changes
     * only points.
     */
    public static Statement createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        Statement obj = null;
        if (update) {
            Table table = realm.getTable(Statement.class);
            long pkColumnIndex = table.getPrimaryKey();
            // org.json's isNull is true both for a missing key and for a JSON null, so either case
            // skips the lookup and falls through to creation.
            if (!json.isNull("operationToken")) {
                long rowIndex = table.findFirstString(pkColumnIndex, json.getString("operationToken"));
                // -1 means no row with this primary key exists
                if (rowIndex != -1L) {
                    // The found row is wrapped in a new proxy directly, so no row is added and the
                    // existing values stay until the setters below overwrite them.
                    obj = new StatementRealmProxy(realm.schema.getColumnInfo(Statement.class));
                    obj.realm = realm;
                    obj.row = table.getUncheckedRow(rowIndex);
                }
            }
        }
        // Reached when update is false or no row has the key. The key is passed to createObject
        // when the JSON has one, and a JSON null key is passed as null.
        if (obj == null) {
            if (json.has("operationToken")) {
                if (json.isNull("operationToken")) {
                    obj = realm.createObject(Statement.class, null);
                } else {
                    obj = realm.createObject(Statement.class, json.getString("operationToken"));
                }
            } else {
                obj = realm.createObject(Statement.class);
            }
        }
        // On a reused row this writes the same key value back. A JSON null key reaches
        // setOperationToken(null), which throws IllegalArgumentException.
        if (json.has("operationToken")) {
            if (json.isNull("operationToken")) {
                obj.setOperationToken(null);
            } else {
                obj.setOperationToken((String) json.getString("operationToken"));
            }
        }
        if (json.has("store")) {
            if (json.isNull("store")) {
                obj.setStore(null);
            } else {
                obj.setStore((String) json.getString("store"));
            }
        }
        if (json.has("storeAddress")) {
            if (json.isNull("storeAddress")) {
                obj.setStoreAddress(null);
            } else {
                obj.setStoreAddress((String) json.getString("storeAddress"));
            }
        }
        if (json.has("operationType")) {
            if (json.isNull("operationType")) {
                obj.setOperationType(null);
            } else {
                obj.setOperationType((String) json.getString("operationType"));
            }
        }
        if (json.has("operationDescription")) {
            if (json.isNull("operationDescription")) {
                obj.setOperationDescription(null);
            } else {
                obj.setOperationDescription((String) json.getString("operationDescription"));
            }
        }
        if (json.has("points")) {
            if (json.isNull("points")) {
                obj.setPoints(null);
            } else {
                obj.setPoints((String) json.getString("points"));
            }
        }
        if (json.has("when")) {
            if (json.isNull("when")) {
                obj.setWhen(null);
            } else {
                obj.setWhen((String) json.getString("when"));
            }
        }
        return obj;
    }

    /**
     * Creates the object first, without a key value, and then fills it field by field in whatever
     * order names appear in the stream. There is no lookup of an existing row, so this path always
     * creates a new object.
     */
    public static Statement createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        Statement obj = realm.createObject(Statement.class);
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("operationToken")) {
                // A null token is consumed with skipValue because nextString cannot read it.
                // Consuming it keeps the reader positioned at the next name.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setOperationToken(null);
                } else {
                    obj.setOperationToken((String) reader.nextString());
                }
            } else if (name.equals("store")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setStore(null);
                } else {
                    obj.setStore((String) reader.nextString());
                }
            } else if (name.equals("storeAddress")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setStoreAddress(null);
                } else {
                    obj.setStoreAddress((String) reader.nextString());
                }
            } else if (name.equals("operationType")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setOperationType(null);
                } else {
                    obj.setOperationType((String) reader.nextString());
                }
            } else if (name.equals("operationDescription")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setOperationDescription(null);
                } else {
                    obj.setOperationDescription((String) reader.nextString());
                }
            } else if (name.equals("points")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setPoints(null);
                } else {
                    obj.setPoints((String) reader.nextString());
                }
            } else if (name.equals("when")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setWhen(null);
                } else {
                    obj.setWhen((String) reader.nextString());
                }
            } else {
                // Unrecognised names have their whole value skipped, nested objects included, so
                // the loop stays aligned on name/value pairs.
                reader.skipValue();
            }
        }
        // endObject consumes the closing brace; the loop only ends once hasNext reports no more
        // names.
        reader.endObject();
        return obj;
    }

    /**
     * An object already managed by a Realm with the same path is returned unchanged. Otherwise,
     * with update true, a non-null key is required and its row is looked up. A match is updated in
     * place, and a miss falls back to copy. For example, update true with key "A" absent from the
     * table sets canUpdate to false, and copy creates row "A".
     */
    public static Statement copyOrUpdate(Realm realm, Statement object, boolean update, Map<RealmObject,RealmObjectProxy> cache) {
        if (object.realm != null && object.realm.getPath().equals(realm.getPath())) {
            return object;
        } else {
            Statement realmObject = null;
            boolean canUpdate = update;
            if (canUpdate) {
                Table table = realm.getTable(Statement.class);
                long pkColumnIndex = table.getPrimaryKey();
                if (object.getOperationToken() == null) {
                    throw new IllegalArgumentException("Primary key value must not be null.");
                }
                long rowIndex = table.findFirstString(pkColumnIndex, object.getOperationToken());
                if (rowIndex != -1L) {
                    realmObject = new StatementRealmProxy(realm.schema.getColumnInfo(Statement.class));
                    realmObject.realm = realm;
                    realmObject.row = table.getUncheckedRow(rowIndex);
                    // Records the source object against its managed counterpart in the cache
                    // shared across the copy, before its fields are written.
                    cache.put(object, (RealmObjectProxy) realmObject);
                } else {
                    canUpdate = false;
                }
            }

            if (canUpdate) {
                return update(realm, realmObject, object, cache);
            } else {
                return copy(realm, object, update, cache);
            }
        }
    }

    /**
     * Creates the row with the source's key, registers it in the cache before any field is set,
     * then copies all seven fields. The key is written back with the same value.
     */
    public static Statement copy(Realm realm, Statement newObject, boolean update, Map<RealmObject,RealmObjectProxy> cache) {
        Statement realmObject = realm.createObject(Statement.class, newObject.getOperationToken());
        cache.put(newObject, (RealmObjectProxy) realmObject);
            realmObject.setOperationToken(newObject.getOperationToken());
            realmObject.setStore(newObject.getStore());
            realmObject.setStoreAddress(newObject.getStoreAddress());
            realmObject.setOperationType(newObject.getOperationType());
            realmObject.setOperationDescription(newObject.getOperationDescription());
            realmObject.setPoints(newObject.getPoints());
            realmObject.setWhen(newObject.getWhen());
        return realmObject;
    }

    /**
     * Builds an unmanaged Statement from a managed one, tracking in the cache the shallowest depth
     * at which each object was reached. It returns null past maxDepth or for null input.
     */
    public static Statement createDetachedCopy(Statement realmObject, int currentDepth, int maxDepth, Map<RealmObject, CacheData<RealmObject>> cache) {
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        CacheData<RealmObject> cachedObject = cache.get(realmObject);
        Statement unmanagedObject;
        // For example, an object first copied at depth 3 and met again at depth 1 has its minDepth
        // lowered to 1 and its fields copied again into the same instance. Met again at depth 4,
        // the cached instance is returned as is.
        if (cachedObject != null) {
            // Reuse cached object or recreate it because it was encountered at a lower depth.
            if (currentDepth >= cachedObject.minDepth) {
                return (Statement)cachedObject.object;
            }
            unmanagedObject = (Statement)cachedObject.object;
            cachedObject.minDepth = currentDepth;
        } else {
            // A plain Statement is created, not a proxy, so the copy holds its own field values
            // and is detached from the row.
            unmanagedObject = new Statement();
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmObject>(currentDepth, unmanagedObject));
        }
            unmanagedObject.setOperationToken(realmObject.getOperationToken());
            unmanagedObject.setStore(realmObject.getStore());
            unmanagedObject.setStoreAddress(realmObject.getStoreAddress());
            unmanagedObject.setOperationType(realmObject.getOperationType());
            unmanagedObject.setOperationDescription(realmObject.getOperationDescription());
            unmanagedObject.setPoints(realmObject.getPoints());
            unmanagedObject.setWhen(realmObject.getWhen());
        return unmanagedObject;
    }

    /**
     * Copies every field except operationToken, because the row was found by that key and already
     * holds the same value. Null values from newObject clear the matching columns.
     */
    static Statement update(Realm realm, Statement realmObject, Statement newObject, Map<RealmObject, RealmObjectProxy> cache) {
            realmObject.setStore(newObject.getStore());
            realmObject.setStoreAddress(newObject.getStoreAddress());
            realmObject.setOperationType(newObject.getOperationType());
            realmObject.setOperationDescription(newObject.getOperationDescription());
            realmObject.setPoints(newObject.getPoints());
            realmObject.setWhen(newObject.getWhen());
        return realmObject;
    }

    @Override
    @SuppressWarnings("ArrayToString")
    public String toString() {
        // The check comes first because the getters below call checkIfValid on the Realm. For a
        // valid object the result reads like "Statement = [{operationToken:A},{store:null},...]".
        if (!isValid()) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("Statement = [");
        stringBuilder.append("{operationToken:");
        stringBuilder.append(getOperationToken());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{store:");
        stringBuilder.append(getStore() != null ? getStore() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{storeAddress:");
        stringBuilder.append(getStoreAddress() != null ? getStoreAddress() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{operationType:");
        stringBuilder.append(getOperationType() != null ? getOperationType() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{operationDescription:");
        stringBuilder.append(getOperationDescription() != null ? getOperationDescription() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{points:");
        stringBuilder.append(getPoints() != null ? getPoints() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{when:");
        stringBuilder.append(getWhen() != null ? getWhen() : "null");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * The hash is based on the row's identity (Realm path, table name and row index), not on field
     * values, which keeps it consistent with equals. The index is folded to an int by XOR of its
     * high and low 32 bits; for example, row 5 contributes 5.
     */
    @Override
    public int hashCode() {
        String realmName = realm.getPath();
        String tableName = row.getTable().getName();
        long rowIndex = row.getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    /**
     * Equality requires the exact same proxy class and the same Realm path, table name and row
     * index. Two proxies wrapping the same row are therefore equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        StatementRealmProxy aStatement = (StatementRealmProxy)o;

        String realmName = realm.getPath();
        String otherRealmName = aStatement.realm.getPath();
        if (realmName != null ? !realmName.equals(otherRealmName) : otherRealmName != null) return false;

        String tableName = row.getTable().getName();
        String otherTableName = aStatement.row.getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        if (row.getIndex() != aStatement.row.getIndex()) return false;

        return true;
    }

    /**
     * Returns the same table name that initTable and validateTable use.
     */
    public static String getTableName() {
        return "class_Statement";
    }

    /**
     * Holds one column index per field, resolved by name against a given table, and also hands the
     * name-to-index map to ColumnInfo.
     */
    static final class StatementColumnInfo extends ColumnInfo {
        public final long operationTokenIndex;
        public final long storeIndex;
        public final long storeAddressIndex;
        public final long operationTypeIndex;
        public final long operationDescriptionIndex;
        public final long pointsIndex;
        public final long whenIndex;

        StatementColumnInfo(String path, Table table) {
            // The map is sized for the seven fields.
            final Map<String, Long> indicesMap = new HashMap<String, Long>(7);
            this.operationTokenIndex = getValidColumnIndex(path, table, "Statement", "operationToken");
            indicesMap.put("operationToken", this.operationTokenIndex);

            this.storeIndex = getValidColumnIndex(path, table, "Statement", "store");
            indicesMap.put("store", this.storeIndex);

            this.storeAddressIndex = getValidColumnIndex(path, table, "Statement", "storeAddress");
            indicesMap.put("storeAddress", this.storeAddressIndex);

            this.operationTypeIndex = getValidColumnIndex(path, table, "Statement", "operationType");
            indicesMap.put("operationType", this.operationTypeIndex);

            this.operationDescriptionIndex = getValidColumnIndex(path, table, "Statement", "operationDescription");
            indicesMap.put("operationDescription", this.operationDescriptionIndex);

            this.pointsIndex = getValidColumnIndex(path, table, "Statement", "points");
            indicesMap.put("points", this.pointsIndex);

            this.whenIndex = getValidColumnIndex(path, table, "Statement", "when");
            indicesMap.put("when", this.whenIndex);

            // The map is handed over only after all seven entries have been resolved and added.
            setIndicesMap(indicesMap);
        }
    }
}
