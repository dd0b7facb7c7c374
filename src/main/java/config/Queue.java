package config;

import java.util.ArrayList;
import java.util.List;

import net.Batch;

/**
 * Upload batches waiting to be sent.
 */
public final class Queue {
    private static final List<Batch> pending = new ArrayList<>();

    private Queue() {
    }

    public static synchronized void enqueue(Batch batch) {
        pending.add(batch);
    }

    /** Takes the batch out; false when it was taken already. */
    public static synchronized boolean take(Batch batch) {
        return pending.remove(batch);
    }

    public static synchronized List<Batch> pending() {
        return new ArrayList<>(pending);
    }
}
