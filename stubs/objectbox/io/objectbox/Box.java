/* Stand-in for the ObjectBox 1.x Box: keeps the entity objects and their collected values by id, in memory. */
package io.objectbox;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Box<T> {
    private final BoxStore store;
    final EntityInfo<T> info;
    /**
     * Objects are kept by reference, so changes made after put show in later finds; ObjectBox
     * returns fresh copies instead.
     */
    private final Map<Long, T> objects = new LinkedHashMap<>();
    private final Map<Long, Map<Integer, Object>> values = new LinkedHashMap<>();
    private long lastId;

    Box(BoxStore store, EntityInfo<T> info) {
        this.store = store;
        this.info = info;
    }

    /** Writes the entity through its cursor and returns its id (a new one when the id was 0). */
    public synchronized long put(T entity) {
        Cursor<T> cursor = info.getCursorFactory().createCursor(new Transaction(), 0, store);
        long id = cursor.put(entity);
        objects.put(id, entity);
        return id;
    }

    public synchronized void remove(T entity) {
        long id = info.getIdGetter().getId(entity);
        objects.remove(id);
        values.remove(id);
    }

    public QueryBuilder<T> query() {
        return new QueryBuilder<>(this);
    }

    /** Called by the cursor: keeps the values by property id and hands back the entity id. */
    synchronized long collect(long id, Map<Integer, Object> entityValues) {
        if (id == 0) {
            id = ++lastId;
        } else {
            lastId = Math.max(lastId, id);
        }
        values.put(id, entityValues);
        return id;
    }

    /** All objects, ordered descending by the kept value of the property; missing values last. */
    synchronized List<T> findOrderedDesc(final Property property) {
        List<Long> ids = new ArrayList<>(objects.keySet());
        Collections.sort(ids, new Comparator<Long>() {
            @SuppressWarnings({"unchecked", "rawtypes"})
            @Override
            public int compare(Long a, Long b) {
                Comparable va = (Comparable) values.get(a).get(property.id);
                Comparable vb = (Comparable) values.get(b).get(property.id);
                if (va == null || vb == null) {
                    return va == vb ? 0 : va == null ? 1 : -1;
                }
                return vb.compareTo(va);
            }
        });
        List<T> result = new ArrayList<>();
        for (Long id : ids) {
            result.add(objects.get(id));
        }
        return result;
    }
}
