/*
 * Non-instantiable holder for one package-wide Workspace, created when the class initializes. The
 * field is not final, so package code can replace it.
 */
package filter;

import annotations2.TypeUseAnnotation;

@TypeUseAnnotation
class Registry2 {
  private Registry2() {}

  static Workspace instance = new Workspace();
}
