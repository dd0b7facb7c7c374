package decoding;

/**
 * A decoder's failure; its callers give a numeric error code, which nothing reads.
 */
public class BaseException extends Exception {
    public BaseException(String message, int errorCode) {
        super(message);
    }

    public BaseException(String message, Throwable cause, int errorCode) {
        super(message, cause);
    }

    public BaseException(Throwable cause) {
        super(cause);
    }
}
