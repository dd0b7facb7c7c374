package net;

import java.util.List;

import requests.DatabaseProvider;

/**
 * Requests sent together.
 */
public final class Batch {
    public final List<DatabaseProvider> requests;

    public Batch(List<DatabaseProvider> requests) {
        this.requests = requests;
    }
}
