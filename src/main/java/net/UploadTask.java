package net;

import android.os.AsyncTask;
import android.util.Log;

import config.Queue;

import requests.ReportRequest;

/**
 * Sends a queued batch on the executor it is started on, once: the first task to take the batch out
 * of the queue sends it. Reports that are not delivered stay in their files for the next upload.
 */
public final class UploadTask extends AsyncTask<Void, Void, Void> {
    private final Batch batch;

    public UploadTask(Batch batch) {
        this.batch = batch;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        if (!Queue.take(batch)) {
            return null;
        }
        int failed = 0;
        for (ReportRequest request : batch.requests) {
            failed += request.send() ? 0 : 1;
        }
        if (failed > 0) {
            Log.w(Constants.TAG, failed + " report(s) not delivered");
        }
        return null;
    }
}
