/* Stand-in for the ObjectBox 1.x RelationInfo: describes a to-many relation. */
package io.objectbox.relation;

import io.objectbox.EntityInfo;
import io.objectbox.internal.ToManyGetter;

public class RelationInfo<TARGET> {
    public final EntityInfo<?> sourceInfo;
    public final EntityInfo<TARGET> targetInfo;
    public final ToManyGetter<?> toManyGetter;
    public final int relationId;

    /** Only keeps the arguments: the "_" classes build these while they refer to each other. */
    public RelationInfo(EntityInfo<?> sourceInfo, EntityInfo<TARGET> targetInfo, ToManyGetter<?> toManyGetter, int relationId) {
        this.sourceInfo = sourceInfo;
        this.targetInfo = targetInfo;
        this.toManyGetter = toManyGetter;
        this.relationId = relationId;
    }
}
