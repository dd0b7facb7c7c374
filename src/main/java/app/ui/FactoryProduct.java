package app.ui;

import kotlin.coroutines.CoroutineContext;

/**
 * What ViewHolder's factory role builds: its dependency and the coroutine context it runs in.
 */
public final class FactoryProduct {
    public final FactoryDependency dependency;
    public final CoroutineContext coroutineContext;

    public FactoryProduct(FactoryDependency dependency, CoroutineContext coroutineContext) {
        this.dependency = dependency;
        this.coroutineContext = coroutineContext;
    }
}
