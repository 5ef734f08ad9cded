/*
 * Checked exception with the same shape as BuildException: a message plus the ClKernel it was
 * raised for.
 */
package app.benchmark;

class ResourceException extends Exception {
  final ClKernel owner;

  public ResourceException(ClKernel owner, String string) {
    super(string);
    this.owner = owner;
  }
}
