/*
 * Exception for image decode failures, built from a message, a message with a cause, or a cause
 * alone.
 */
package app.crash.report;

import decoding.BaseException;

public final class DecodeException extends BaseException {
    public DecodeException(String str) {
        super(str, 0);
    }

    public DecodeException(String str, Throwable th) {
        super(str, th, 0);
    }

    public DecodeException(Throwable th) {
        super(th);
    }
}
