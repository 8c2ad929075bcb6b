/* Stand-in for the ObjectBox 1.x @Internal API hint. */
package io.objectbox.annotation.apihint;

public @interface Internal {
}
