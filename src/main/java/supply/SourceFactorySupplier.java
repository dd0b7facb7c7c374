package supply;

import androidx.media3.exoplayer.source.MediaSource;

import com.google.common.base.Supplier;

/**
 * Builds the media source factory of one content type.
 */
public interface SourceFactorySupplier extends Supplier<MediaSource.Factory> {
}
