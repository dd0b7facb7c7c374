package diagnostics;

import config.Queue;
import net.Batch;
import net.Network;
import net.UploadTask;

/**
 * Sends the report batches that are still queued.
 */
public final class Diagnostics {
    private Diagnostics() {
    }

    public static void flush() {
        for (Batch batch : Queue.pending()) {
            new UploadTask(batch).executeOnExecutor(Network.getExecutor());
        }
    }
}
