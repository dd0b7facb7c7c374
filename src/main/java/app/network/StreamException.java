package app.network;

import java.io.IOException;

/**
 * A failure to load a period's samples, which its sample streams rethrow to their reader.
 */
public class StreamException extends IOException {
    public StreamException(String message) {
        super(message);
    }
}
