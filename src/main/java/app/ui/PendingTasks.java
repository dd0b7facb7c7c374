package app.ui;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * An owner of pending work: pending maps each pending TaskCompletionSource to what waits on it,
 * and a ViewHolder listener drops the entry once its task completes.
 */
public final class PendingTasks {
    public final Map<Object, Object> pending = Collections.synchronizedMap(new HashMap<>());
}
