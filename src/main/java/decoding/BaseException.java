package decoding;

/**
 * A decoder's failure, with a numeric error code (0 unless given).
 */
public class BaseException extends Exception {
    public final int errorCode;

    public BaseException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public BaseException(String message, Throwable cause, int errorCode) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public BaseException(Throwable cause) {
        super(cause);
        this.errorCode = 0;
    }
}
