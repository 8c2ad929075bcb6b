/* Stand-in for the ObjectBox 1.x @Id annotation. */
package io.objectbox.annotation;

public @interface Id {
}
