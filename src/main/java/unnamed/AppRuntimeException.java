/*
 * Unchecked exception carrying no message or cause of its own.
 */
package unnamed;

public class AppRuntimeException extends RuntimeException {

    public AppRuntimeException() {
        super();
    }

}
