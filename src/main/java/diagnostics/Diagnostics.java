package diagnostics;

import android.os.AsyncTask;

import config.Queue;

import net.Batch;
import net.UploadTask;

/**
 * Sends the report batches still waiting behind the network executor's current upload now, each on
 * a thread of its own.
 */
public final class Diagnostics {
    private Diagnostics() {
    }

    public static void flush() {
        for (Batch batch : Queue.pending()) {
            new UploadTask(batch).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
}
