/*
 * Declares a memberless annotation; without @Retention it isn't visible to runtime reflection.
 */
package unnamed;

public @interface Managed {}
