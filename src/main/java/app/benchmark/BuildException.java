/*
 * Checked exception that carries a message and the ClKernel it was raised for.
 */
package app.benchmark;

class BuildException extends Exception {
  final ClKernel owner;

  public BuildException(ClKernel owner, String string) {
    super(string);
    this.owner = owner;
  }
}
