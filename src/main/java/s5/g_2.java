package s5;

import kotlin.coroutines.CoroutineContext;

import o5.b_2;

/**
 * What ViewHolder's factory role builds: its dependency and the coroutine context it runs in.
 */
public final class g_2 {
    public final b_2 dependency;
    public final CoroutineContext coroutineContext;

    public g_2(b_2 dependency, CoroutineContext coroutineContext) {
        this.dependency = dependency;
        this.coroutineContext = coroutineContext;
    }
}
