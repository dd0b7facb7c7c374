/*
 * Stand-in for media3's RTSP module (androidx.media3:media3-exoplayer-rtsp), which the package
 * registry does not serve. Only the Factory exists, so that NetworkClient (kind 0) can list RTSP
 * among its content types; it builds no RTSP source, since RTSP streaming is not rebuilt here.
 */
package androidx.media3.exoplayer.rtsp;

import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.drm.DrmSessionManagerProvider;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy;

public final class RtspMediaSource {
   private RtspMediaSource() {
   }

   public static final class Factory implements MediaSource.Factory {
      @Override
      public Factory setDrmSessionManagerProvider(DrmSessionManagerProvider provider) {
         return this;
      }

      @Override
      public Factory setLoadErrorHandlingPolicy(LoadErrorHandlingPolicy policy) {
         return this;
      }

      @Override
      public int[] getSupportedTypes() {
         return new int[] {C.CONTENT_TYPE_RTSP};
      }

      @Override
      public MediaSource createMediaSource(MediaItem mediaItem) {
         throw new UnsupportedOperationException("RTSP playback is not available in this build");
      }
   }
}
