package app.media;

import android.media.MediaCodecInfo;

/**
 * The device's media codecs and what each can do.
 */
public interface CodecListSource {
    MediaCodecInfo getCodecInfo(int index);

    int getCodecCount();

    boolean hasExplicitSecureDecoders();

    boolean isFeatureRequired(String feature, MediaCodecInfo.CodecCapabilities codecCapabilities);

    boolean isFeatureSupported(String feature, String mimeType, MediaCodecInfo.CodecCapabilities codecCapabilities);
}
