/*
 * Counts the SDK database's events, attributes and offline events by running each query on a new
 * single-thread executor and blocking the caller until the result arrives.
 */
package com.calvomex.example;

import com.calvomex.insights.classes.EventManager;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

/**
 * Reads the SDK's database off the main thread, as the SDK itself does.
 */
public final class Database {
    private Database() {
    }

    public static <T> T read(Callable<T> query) {
        try {
            // get() blocks until the query finishes; a failure in the query, or an interrupted
            // wait, comes back wrapped in IllegalStateException.
            return Executors.newSingleThreadExecutor().submit(query).get();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static int events() {
        return read(() -> EventManager.Companion.getDatabase().getEventDao().getAllEvents().size());
    }

    public static int attributes() {
        return read(() -> EventManager.Companion.getDatabase().getAttributeDao().getAllAttributes().size());
    }

    public static int offlineEvents() {
        return read(() -> EventManager.Companion.getDatabase().getRecordEventDao().getAll().size());
    }
}
