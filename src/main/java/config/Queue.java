package config;

import java.util.ArrayList;
import java.util.List;

import net.Batch;

/**
 * Upload batches not yet delivered. A batch leaves it once every request in it has been delivered.
 */
public final class Queue {
    private static final List<Batch> pending = new ArrayList<>();

    private Queue() {
    }

    public static synchronized void enqueue(Batch batch) {
        pending.add(batch);
    }

    public static synchronized boolean isPending(Batch batch) {
        return pending.contains(batch);
    }

    public static synchronized void remove(Batch batch) {
        pending.remove(batch);
    }

    public static synchronized List<Batch> pending() {
        return new ArrayList<>(pending);
    }
}
