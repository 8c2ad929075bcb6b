/* Stand-in for the ObjectBox 1.x QueryBuilder: only descending order by one property. */
package io.objectbox;

public class QueryBuilder<T> {
    private final Box<T> box;
    private Property order;

    QueryBuilder(Box<T> box) {
        this.box = box;
    }

    public QueryBuilder<T> orderDesc(Property property) {
        order = property;
        return this;
    }

    public Query<T> build() {
        return new Query<>(box, order);
    }
}
