package app.sample;

import androidx.media3.exoplayer.source.SampleQueue;

/**
 * One track of a SamplePeriod: its queue of loaded samples and whether loading has finished.
 */
public final class TrackState {
    public final SampleQueue queue;
    public boolean loadingFinished;

    public TrackState(SampleQueue queue) {
        this.queue = queue;
    }
}
