/* Stand-in for the ObjectBox 1.x ToManyGetter: reads an entity's to-many list. */
package io.objectbox.internal;

import java.util.List;

public interface ToManyGetter<SOURCE> {
    List<?> getToMany(SOURCE entity);
}
