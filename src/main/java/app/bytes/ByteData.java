package app.bytes;

/**
 * A fixed-size byte buffer whose array callers read and fill directly.
 */
public final class ByteData {
    public final byte[] data;

    public ByteData(int size) {
        this.data = new byte[size];
    }
}
