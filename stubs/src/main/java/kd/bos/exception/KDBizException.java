/* Stand-in of the platform, written from its callers here: a business error. */
package kd.bos.exception;

public class KDBizException extends KDException {
    public KDBizException(String message) {
        super(message);
    }
}
