package app.network;

import androidx.media3.datasource.DataSource;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.ProgressiveMediaSource;
import androidx.media3.extractor.ExtractorsFactory;

import supply.SourceFactorySupplier;

/**
 * Builds a media source factory over a data source. Kinds 0 to 2 (DASH, SmoothStreaming, HLS)
 * construct the given factory class with the data source; kind 3 builds a progressive factory
 * with the extractors of the given NetworkClient (kind 0).
 */
public final class DataSourceFactorySupplier implements SourceFactorySupplier {
   private final Object source;
   private final DataSource.Factory dataSourceFactory;
   private final int kind;

   public DataSourceFactorySupplier(Object source, DataSource.Factory dataSourceFactory, int kind) {
      this.source = source;
      this.dataSourceFactory = dataSourceFactory;
      this.kind = kind;
   }

   @Override
   public MediaSource.Factory get() {
      if (kind == 3) {
         return new ProgressiveMediaSource.Factory(dataSourceFactory, (ExtractorsFactory) ((NetworkClient) source).context);
      }
      try {
         return (MediaSource.Factory) ((Class<?>) source).getConstructor(DataSource.Factory.class).newInstance(dataSourceFactory);
      } catch (ReflectiveOperationException e) {
         throw new IllegalStateException(e);
      }
   }
}
