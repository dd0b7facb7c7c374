/*
 * Checks under Robolectric the roles MediaBuffer takes by constructor: a growable list of longs, a
 * reader of variable-length integers, a settings table, a list of device codecs, a sample stream
 * over one track of a period, and a pattern cache. Each test builds its own MediaBuffer.
 */
package app.codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.MimeTypes;
import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.decoder.DecoderInputBuffer;
import androidx.media3.exoplayer.FormatHolder;
import androidx.media3.exoplayer.source.SampleQueue;
import androidx.media3.exoplayer.upstream.DefaultAllocator;

import app.io.StreamInput;
import app.network.StreamException;
import app.sample.SamplePeriod;
import app.sample.TrackState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;

@RunWith(RobolectricTestRunner.class)
public class MediaBufferTest {
    @Test
    public void longsGrowPastTheFirstCapacityAndAnIndexPastTheEndThrows() {
        // A starting capacity of 7 is far below the 40 values appended, so the list must grow
        // several times and keep its order.
        MediaBuffer list = new MediaBuffer(7);
        for (long value = 0; value < 40; value++) {
            list.appendLong(value * 3);
        }
        assertEquals(0L, list.getLong(0));
        assertEquals(117L, list.getLong(39));
        // The last index is 39, holding 39 times 3, or 117; with size 40, index 40 is the first
        // out of range, and the message names both numbers.
        IndexOutOfBoundsException error = assertThrows(IndexOutOfBoundsException.class, () -> list.getLong(40));
        assertEquals("Invalid index 40, size is 40", error.getMessage());
    }

    @Test
    public void readsVariableLengthIntegersFromTheirMarkerBit() {
        MediaBuffer reader = new MediaBuffer(4);
        // 0x41 is 01000001: its first set bit is the second, so the integer is two bytes long and,
        // with that bit dropped, 0x0123 is 291.
        assertEquals(291L, reader.readVarint(new StreamInput(new byte[] {0x41, 0x23})));
        // 0x85 has its top bit set, so it is a one-byte integer whose value is 5.
        assertEquals(5L, reader.readVarint(new StreamInput(new byte[] {(byte) 0x85})));
        assertEquals(3, reader.size);
        // A first byte of zero holds no marker bit, so the reader answers Long.MIN_VALUE and size
        // stays as it was.
        assertEquals(Long.MIN_VALUE, reader.readVarint(new StreamInput(new byte[] {0, 1})));
        assertEquals(3, reader.size);
        // 0x04 puts the marker at the sixth bit, giving six bytes; dropping it leaves the five
        // bytes 0x0123456789.
        assertEquals(0x0123456789L, reader.readVarint(
                new StreamInput(new byte[] {0x04, 0x01, 0x23, 0x45, 0x67, (byte) 0x89})));
    }

    @Test
    public void settingsTableGivesTheDefaultWindowUntilSlotSevenIsSet() {
        MediaBuffer settings = new MediaBuffer(0);
        assertEquals(65535, settings.getInitialWindowSize());
        // Setting slots 10 and 6 leaves the default window of 65535; only slot 7 replaces it.
        settings.setInt(10, 1);
        settings.setInt(6, 2);
        assertEquals(65535, settings.getInitialWindowSize());
        settings.setInt(7, 1 << 20);
        assertEquals(1 << 20, settings.getInitialWindowSize());
    }

    @Test
    public void listsTheDeviceCodecs() {
        MediaFormat format = MediaFormat.createAudioFormat(MimeTypes.AUDIO_AAC, 44100, 2);
        // Registers one AAC decoder with Robolectric's codec list before the no-argument
        // MediaBuffer reads the device's codecs.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("test.aac.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(format).setIsEncoder(false).build())
                .build());
        MediaBuffer codecs = new MediaBuffer();
        assertEquals(1, codecs.getCodecCount());
        MediaCodecInfo info = codecs.getCodecInfo(0);
        assertEquals("test.aac.decoder", info.getName());
        assertFalse(codecs.isFeatureRequired(MediaCodecInfo.CodecCapabilities.FEATURE_TunneledPlayback,
                info.getCapabilitiesForType(MimeTypes.AUDIO_AAC)));
    }

    @Test
    public void streamsOneTrackOfAPeriodAndRethrowsItsFailure() {
        // A queue with a raw-audio format and one three-byte key-frame sample at time zero is the
        // track the stream reads.
        SampleQueue queue = SampleQueue.createWithoutDrm(new DefaultAllocator(true, 1024));
        queue.format(new Format.Builder().setSampleMimeType(MimeTypes.AUDIO_RAW).build());
        queue.sampleData(new ParsableByteArray(new byte[] {1, 2, 3}), 3, C.DATA_TYPE_MEDIA);
        queue.sampleMetadata(0, C.BUFFER_FLAG_KEY_FRAME, 3, 0, null);
        SamplePeriod period = new SamplePeriod(new ArrayList<>(Collections.singletonList(new TrackState(queue))));
        MediaBuffer stream = new MediaBuffer(0, period);

        assertTrue(stream.isReady());
        FormatHolder formatHolder = new FormatHolder();
        DecoderInputBuffer buffer = new DecoderInputBuffer(DecoderInputBuffer.BUFFER_REPLACEMENT_MODE_NORMAL);
        // The first read hands over the format, and only the second hands over the sample bytes.
        assertEquals(C.RESULT_FORMAT_READ, stream.readData(formatHolder, buffer, 0));
        assertEquals(MimeTypes.AUDIO_RAW, formatHolder.format.sampleMimeType);
        assertEquals(C.RESULT_BUFFER_READ, stream.readData(formatHolder, buffer, 0));
        byte[] sample = new byte[3];
        buffer.data.flip();
        buffer.data.get(sample);
        assertArrayEquals(new byte[] {1, 2, 3}, sample);
        assertFalse(stream.isReady());

        // With no error on the period, rethrowFailure returns normally; once the period holds one,
        // it throws that same exception.
        stream.rethrowFailure();
        period.error = new StreamException("load failed");
        assertEquals("load failed", assertThrows(StreamException.class, stream::rethrowFailure).getMessage());
        period.released = true;
        // After the period is released, reading and skipping both report that nothing was read.
        assertEquals(C.RESULT_NOTHING_READ, stream.readData(formatHolder, buffer, 0));
        assertEquals(C.RESULT_NOTHING_READ, stream.skipData(0));
    }

    @Test
    public void regexCacheDropsTheLeastRecentlyUsedPatternPastItsSize() {
        MediaBuffer cache = new MediaBuffer(2, (Object) null);
        PatternCache patterns = new PatternCache(cache, 4);
        cache.payload = patterns;
        cache.cachePattern("a", Pattern.compile("a+"));
        cache.cachePattern("b", Pattern.compile("b+"));
        // Reading a marks it as recently used, so b becomes the oldest entry.
        patterns.get("a");
        cache.cachePattern("c", Pattern.compile("c+"));
        // Adding c drops b, the least recently used, and the keys stay in order of last use: a,
        // then c.
        assertEquals(new ArrayList<>(java.util.Arrays.asList("a", "c")), new ArrayList<>(patterns.keySet()));
    }
}
