/* Stand-in for the ObjectBox 1.x BoxStoreBuilder: collects the entity infos for an in-memory BoxStore. */
package io.objectbox;

import java.util.HashMap;
import java.util.Map;

public class BoxStoreBuilder {
    private final Map<Class<?>, EntityInfo<?>> infos = new HashMap<>();

    /** The model bytes are accepted but not read. */
    public BoxStoreBuilder(byte[] model) {
    }

    public BoxStoreBuilder entity(EntityInfo<?> info) {
        infos.put(info.getEntityClass(), info);
        return this;
    }

    public BoxStore build() {
        return new BoxStore(infos);
    }
}
