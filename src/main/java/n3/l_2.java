package n3;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * An owner of pending work: c maps each pending TaskCompletionSource to what waits on it, and a
 * ViewHolder listener drops the entry once its task completes.
 */
public final class l_2 {
    public final Map<Object, Object> c = Collections.synchronizedMap(new HashMap<>());
}
