/* Stand-in for the ObjectBox 1.x @Entity annotation. */
package io.objectbox.annotation;

public @interface Entity {
}
