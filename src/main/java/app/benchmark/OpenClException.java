/*
 * Checked exception tied to a ClContext, holding either a JOCL CLException as its cause or a plain
 * message. Only code in the same package can construct it.
 */
package app.benchmark;

import com.jogamp.opencl.CLException;

public class OpenClException extends Exception {

  final ClContext owner;

  OpenClException(ClContext owner, CLException thrown) {
    super(thrown);
    this.owner = owner;
  }

  OpenClException(ClContext owner, String message) {
    super(message);
    this.owner = owner;
  }

}
