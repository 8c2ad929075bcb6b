/* Stand-in for the ObjectBox 1.x Cursor that the generated cursors extend: hands the collected values to the in-memory Box. */
package io.objectbox;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class Cursor<T> {
    protected final long cursor;
    protected final BoxStore boxStoreForEntities;
    private final EntityInfo<T> entityInfo;

    protected Cursor(Transaction tx, long cursor, EntityInfo<T> entityInfo, BoxStore boxStore) {
        this.cursor = cursor;
        this.entityInfo = entityInfo;
        this.boxStoreForEntities = boxStore;
    }

    public abstract long getId(T entity);

    public abstract long put(T entity);

    /**
     * Keeps the given values by property id (id 0 skips the slot) and returns the entity id, a new
     * one when key is 0. Slots: 3 strings, bytes, 3 longs, 3 ints, a float and a double.
     */
    protected long collect313311(long cursor, long key, int flags,
                                 int idStr1, String str1, int idStr2, String str2,
                                 int idStr3, String str3, int idBytes, byte[] bytes,
                                 int idLong1, long long1, int idLong2, long long2, int idLong3, long long3,
                                 int idInt1, int int1, int idInt2, int int2, int idInt3, int int3,
                                 int idFloat, float valueFloat, int idDouble, double valueDouble) {
        Map<Integer, Object> values = new HashMap<>();
        keep(values, idStr1, str1);
        keep(values, idStr2, str2);
        keep(values, idStr3, str3);
        keep(values, idBytes, bytes);
        keep(values, idLong1, long1);
        keep(values, idLong2, long2);
        keep(values, idLong3, long3);
        keep(values, idInt1, int1);
        keep(values, idInt2, int2);
        keep(values, idInt3, int3);
        keep(values, idFloat, valueFloat);
        keep(values, idDouble, valueDouble);
        return boxStoreForEntities.boxFor(entityInfo.getEntityClass()).collect(key, values);
    }

    private static void keep(Map<Integer, Object> values, int propertyId, Object value) {
        if (propertyId != 0) {
            values.put(propertyId, value);
        }
    }

    /** Stores the related objects that are new (id 0) in their own box. */
    protected <TARGET> void checkApplyToManyToDb(List<TARGET> toMany, Class<TARGET> targetClass) {
        // Only new targets are put, and the link from this entity to them is not kept, unlike
        // ObjectBox, which stores the relation.
        if (toMany == null) {
            return;
        }
        Box<TARGET> box = boxStoreForEntities.boxFor(targetClass);
        for (TARGET target : toMany) {
            if (box.info.getIdGetter().getId(target) == 0) {
                box.put(target);
            }
        }
    }
}
