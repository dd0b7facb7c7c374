package app.sample;

import app.network.StreamException;

import java.util.List;

/**
 * A period whose tracks MediaBuffer reads as sample streams: their TrackStates in track order, the
 * load error if one stopped loading, and whether the period has been released.
 */
public final class SamplePeriod {
    public final List tracks;
    public StreamException error;
    public boolean released;

    public SamplePeriod(List tracks) {
        this.tracks = tracks;
    }
}
