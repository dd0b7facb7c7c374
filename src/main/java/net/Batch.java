/*
 * Report requests that Queue holds and UploadTask sends together as one unit.
 */
package net;

import java.util.List;

import requests.ReportRequest;

/**
 * Requests sent together.
 */
public final class Batch {
    public final List<ReportRequest> requests;

    public Batch(List<ReportRequest> requests) {
        this.requests = requests;
    }
}
