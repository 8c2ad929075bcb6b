/* Stand-in for the ObjectBox 1.x ToMany: a plain list of related objects. */
package io.objectbox.relation;

import java.util.ArrayList;

public class ToMany<TARGET> extends ArrayList<TARGET> {
    /** Keeps nothing: relationInfo can still be null while the "_" classes load. */
    public ToMany(Object owner, RelationInfo<TARGET> relationInfo) {
    }
}
