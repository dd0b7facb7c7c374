/*
 * Holds one untyped payload and one int, and each group of methods gives the pair its own meaning.
 * The roles are: a growable list of longs with size as the count; a lazily loaded array of codec
 * infos with size as the codec-list kind; a reader over one track of a SamplePeriod with size as
 * the track index; a varint reader with an 8-byte scratch and size as a running byte total; an int
 * array whose stored slots are marked as bits in size; or a holder for a PatternCache that uses
 * size as its limit. An instance must stay in one role, because the casts on payload throw
 * ClassCastException otherwise.
 */
package app.codec;

import androidx.media3.common.C;
import androidx.media3.decoder.DecoderInputBuffer;

import app.bytes.ByteData;

import androidx.media3.exoplayer.FormatHolder;

import app.io.StreamInput;

import app.media.CodecListSource;

import app.network.SampleSource;
import androidx.media3.exoplayer.source.SampleQueue;
import app.network.StreamException;

import app.sample.SamplePeriod;
import app.sample.TrackState;

import app.util.Shortcuts;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

import java.io.Serializable;
import java.util.Arrays;
import java.util.regex.Pattern;

public final class MediaBuffer implements CodecListSource, SampleSource {
    /**
     * Its runtime class is fixed by the constructor used, and each method casts it to the type its
     * role expects.
     */
    public Object payload;
    public int size;

    public MediaBuffer(int size, Serializable serializable) {
        this(size, (Object) serializable);
    }

    /**
     * Appends at index size, first doubling the backing array with Arrays.copyOf when it is full.
     * For example, a full 32-slot array from the kind 7 constructor grows to 64 before the 33rd
     * value is written.
     */
    public final void appendLong(long value) {
        int count = this.size;
        long[] values = (long[]) this.payload;
        if (count == values.length) {
            this.payload = Arrays.copyOf(values, count * 2);
        }
        ((long[]) this.payload)[this.size] = value;
        this.size++;
    }

    @Override
    public final void rethrowFailure() {
        try {
            // When the period holds no error the method returns normally.
            StreamException error = ((SamplePeriod) this.payload).error;
            if (error != null) {
                throw error;
            }
        } catch (Throwable th) {
            // Goes through sneakyThrow so the checked StreamException leaves without a throws
            // clause; the RuntimeException return type only lets this line be written as a throw.
            throw sneakyThrow(th);
        }
    }

    @Override
    public final MediaCodecInfo getCodecInfo(int index) {
        // Loads the codec list on first use, passing size to MediaCodecList as the list kind;
        // getCodecCount shares the same cached array.
        if (this.payload == null) {
            this.payload = new MediaCodecList(this.size).getCodecInfos();
        }
        // There is no bounds check here, so an index past the codec count throws
        // ArrayIndexOutOfBoundsException.
        return ((MediaCodecInfo[]) this.payload)[index];
    }

    public final long getLong(int index) {
        // Checks against the logical size, not the array length, so slots past size that are left
        // over from growth stay unreadable.
        if (index < 0 || index >= this.size) {
            throw new IndexOutOfBoundsException(Shortcuts.indexMessage(index, "Invalid index ", ", size is ").append(this.size).toString());
        }
        return ((long[]) this.payload)[index];
    }

    public final int getInitialWindowSize() {
        // For example, setInt(7, 1048576) sets bit 128 and makes this return 1048576; without that
        // call the default 65535 is returned.
        if ((this.size & 128) != 0) {
            return ((int[]) this.payload)[7];
        }
        return 65535;
    }

    /**
     * Synchronized on this buffer so that concurrent puts into the access-ordered cache, which may
     * also evict its eldest entry, do not interleave.
     */
    public final synchronized void cachePattern(String key, Pattern pattern) {
        ((PatternCache) this.payload).put(key, pattern);
    }

    @Override
    public final int readData(FormatHolder formatContainer, DecoderInputBuffer inputBuffer, int flags) {
        SamplePeriod period = (SamplePeriod) this.payload;
        // A released period short-circuits to C.RESULT_NOTHING_READ before the track list is
        // touched.
        if (period.released) {
            return C.RESULT_NOTHING_READ;
        }
        // size is the index of this stream's track in the period's track list.
        TrackState track = (TrackState) period.tracks.get(this.size);
        return track.queue.read(formatContainer, inputBuffer, flags, track.loadingFinished);
    }

    // Reads a variable-length integer whose length is given by the leading one bit of the first byte.
    public final long readVarint(StreamInput input) {
        // Uses the 8-byte scratch made by the kind 4 constructor. The longest form, a first byte
        // of 0x01 followed by 7 more bytes, fills it exactly.
        ByteData scratch = (ByteData) this.payload;
        input.peek(scratch.data, 0, 1, false);
        int firstByte = scratch.data[0] & 255;
        // A zero first byte has no marker bit, so the loop below would never end; Long.MIN_VALUE
        // is returned instead as a sentinel.
        if (firstByte == 0) {
            return Long.MIN_VALUE;
        }
        int mask = 128;
        int length = 0;
        // Counts the zero bits before the first set bit; that count is how many bytes follow the
        // first one.
        while ((mask & firstByte) == 0) {
            mask >>= 1;
            length++;
        }
        // Clears the marker bit and keeps the rest of the first byte as the top bits. Example:
        // 0x41 then 0x02 gives length 1 and value 1, then (1 << 8) + 2 = 258.
        long value = firstByte & (~mask);
        input.peek(scratch.data, 1, length, false);
        for (int index = 0; index < length; index++) {
            value = (scratch.data[index + 1] & 255) + (value << 8);
        }
        // Adds the bytes consumed, 2 in the example above, to the running total kept in size.
        this.size += length + 1;
        return value;
    }

    public final void setInt(int index, int value) {
        // Out-of-range indexes are dropped silently, leaving both the array and the bit mask
        // untouched.
        if (index < 0 || index >= ((int[]) this.payload).length) {
            return;
        }
        // Each stored index sets its own bit in size, which getInitialWindowSize later checks.
        this.size = (1 << index) | this.size;
        ((int[]) this.payload)[index] = value;
    }

    @Override
    public final boolean isReady() {
        SamplePeriod period = (SamplePeriod) this.payload;
        if (!period.released) {
            TrackState track = (TrackState) period.tracks.get(this.size);
            if (track.queue.isReady(track.loadingFinished)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final boolean hasExplicitSecureDecoders() {
        return true;
    }

    @Override
    public final boolean isFeatureRequired(String feature, MediaCodecInfo.CodecCapabilities codecCapabilities) {
        return codecCapabilities.isFeatureRequired(feature);
    }

    @Override
    public final boolean isFeatureSupported(String feature, String mimeType, MediaCodecInfo.CodecCapabilities codecCapabilities) {
        // mimeType is ignored; support is asked of the capabilities object alone.
        return codecCapabilities.isFeatureSupported(feature);
    }

    @Override
    public final int getCodecCount() {
        if (this.payload == null) {
            this.payload = new MediaCodecList(this.size).getCodecInfos();
        }
        return ((MediaCodecInfo[]) this.payload).length;
    }

    @Override
    public final int skipData(long positionUs) {
        SamplePeriod period = (SamplePeriod) this.payload;
        if (period.released) {
            return C.RESULT_NOTHING_READ;
        }
        // Uses the same track selected by size and returns the number of samples skipped up to
        // positionUs. A released period returns the same constant as readData.
        TrackState track = (TrackState) period.tracks.get(this.size);
        SampleQueue queue = track.queue;
        int skipCount = queue.getSkipCount(positionUs, track.loadingFinished);
        queue.skip(skipCount);
        return skipCount;
    }

    /**
     * The Serializable overload delegates here.
     */
    public MediaBuffer(int size, Object payload) {
        this.payload = payload;
        this.size = size;
    }

    /**
     * Allocates the payload for a role: 4 gives the varint scratch, 7 gives the long list starting
     * at 32 slots, and any other value gives a 10-slot int array. size starts at 0 in each case.
     */
    public MediaBuffer(int kind) {
        switch (kind) {
            case 4:
                this.payload = new ByteData(8);
                return;
            case 7:
                this.payload = new long[32];
                return;
            default:
                this.payload = new int[10];
                return;
        }
    }

    /**
     * Leaves payload null, which getCodecInfo and getCodecCount treat as not yet loaded.
     */
    public MediaBuffer() {
    }

    // Rethrows a checked throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable is thrown unchanged.
        throw (T) thrown;
    }
}
