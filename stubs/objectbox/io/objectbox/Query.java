/* Stand-in for the ObjectBox 1.x Query: finds the box's objects in descending order of one property. */
package io.objectbox;

import java.util.List;

public class Query<T> {
    private final Box<T> box;
    private final Property order;

    Query(Box<T> box, Property order) {
        this.box = box;
        this.order = order;
    }

    public List<T> find() {
        return box.findOrderedDesc(order);
    }
}
