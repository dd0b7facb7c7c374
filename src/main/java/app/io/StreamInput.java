package app.io;

/**
 * Bytes in memory that MediaBuffer peeks at. Each peek continues where the previous one ended, and
 * nothing is consumed.
 */
public final class StreamInput {
    private final byte[] data;
    private int peekPosition;

    public StreamInput(byte[] data) {
        this.data = data;
    }

    /**
     * Copies the next length bytes into target at offset. Past the end it returns false when
     * allowEndOfInput is set, and throws otherwise.
     */
    public boolean peek(byte[] target, int offset, int length, boolean allowEndOfInput) {
        if (this.peekPosition + length > this.data.length) {
            if (allowEndOfInput) {
                return false;
            }
            throw new IllegalStateException("End of input at " + this.data.length + " bytes");
        }
        System.arraycopy(this.data, this.peekPosition, target, offset, length);
        this.peekPosition += length;
        return true;
    }
}
