package payload;

/**
 * Binary data to be sent; CrashReporter maps it to its encoded text.
 */
public final class Payload {
    public final byte[] data;

    public Payload(byte[] data) {
        this.data = data;
    }
}
