/*
 * Creates a new media source factory by reflection on the stored class each time get is called.
 */
package app.network;

import androidx.media3.exoplayer.source.MediaSource;

import supply.SourceFactorySupplier;

/**
 * Builds a media source factory through the no-argument constructor of its class (kind 0).
 */
public final class ClassFactorySupplier implements SourceFactorySupplier {
   private final int kind;
   private final Class<?> factoryClass;

   public ClassFactorySupplier(int kind, Class<?> factoryClass) {
      this.kind = kind;
      this.factoryClass = factoryClass;
   }

   @Override
   public MediaSource.Factory get() {
      try {
         // getConstructor finds only a public no-argument constructor; any reflective failure
         // comes back as an unchecked IllegalStateException.
         return (MediaSource.Factory) factoryClass.getConstructor().newInstance();
      } catch (ReflectiveOperationException e) {
         throw new IllegalStateException(e);
      }
   }
}
