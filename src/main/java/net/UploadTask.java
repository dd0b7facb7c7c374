package net;

import android.os.AsyncTask;
import android.util.Log;

import config.Queue;

/**
 * Sends a queued batch on the executor it is started on. Requests that fail stay in the batch, and
 * the batch stays queued until they are delivered (Diagnostics.flush tries again).
 */
public final class UploadTask extends AsyncTask<Void, Void, Void> {
    private final Batch batch;

    public UploadTask(Batch batch) {
        this.batch = batch;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        if (!Queue.isPending(batch)) {
            return null;
        }
        batch.requests.removeIf(request -> request.send());
        if (batch.requests.isEmpty()) {
            Queue.remove(batch);
        } else {
            Log.w(Constants.TAG, batch.requests.size() + " report(s) not delivered");
        }
        return null;
    }
}
