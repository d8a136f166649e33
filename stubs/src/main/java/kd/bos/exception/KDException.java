/* Stand-in of the platform, written from its callers here: the platform's base exception. */
package kd.bos.exception;

public class KDException extends RuntimeException {
    public KDException(String message) {
        super(message);
    }
}
