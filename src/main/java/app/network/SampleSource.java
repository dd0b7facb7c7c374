package app.network;

import androidx.media3.decoder.DecoderInputBuffer;
import androidx.media3.exoplayer.FormatHolder;

/**
 * The samples of one track: whether one can be read, reading or skipping them, and the load
 * failure that stopped them.
 */
public interface SampleSource {
    void rethrowFailure();

    int readData(FormatHolder formatHolder, DecoderInputBuffer inputBuffer, int flags);

    boolean isReady();

    int skipData(long positionUs);
}
