package net;

import java.util.ArrayList;
import java.util.List;

import requests.DatabaseProvider;

/**
 * Requests sent together; the delivered ones leave it.
 */
public final class Batch {
    public final List<DatabaseProvider> requests;

    public Batch(List<DatabaseProvider> requests) {
        this.requests = new ArrayList<>(requests);
    }
}
