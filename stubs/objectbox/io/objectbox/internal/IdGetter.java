/* Stand-in for the ObjectBox 1.x IdGetter: reads an entity's id. */
package io.objectbox.internal;

public interface IdGetter<T> {
    long getId(T object);
}
