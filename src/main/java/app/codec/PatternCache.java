package app.codec;

import java.util.LinkedHashMap;
import java.util.Map;

// Access-ordered map that drops its eldest entry once the owner's size limit is exceeded.
public final class PatternCache extends LinkedHashMap {
    /**
     * The size limit is read from this owner on every insert, so changing it takes effect at the
     * next put rather than trimming at once.
     */
    public final MediaBuffer config;

    public PatternCache(MediaBuffer config, int initialCapacity) {
        // Access order is true, so reads also move an entry to the young end, and eviction drops
        // the least recently used pattern.
        super(initialCapacity, 0.75f, true);
        this.config = config;
    }

    @Override
    public final boolean removeEldestEntry(Map.Entry entry) {
        return size() > this.config.size;
    }
}
