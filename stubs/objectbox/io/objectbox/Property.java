/* Stand-in for the ObjectBox 1.x Property: the generated code and queries only use its id. */
package io.objectbox;

public class Property {
    public final int id;

    public Property(int ordinal, int id, Class<?> type, String name) {
        this.id = id;
    }

    public Property(int ordinal, int id, Class<?> type, String name, boolean isId, String dbName) {
        this.id = id;
    }
}
