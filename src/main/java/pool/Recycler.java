package pool;

import app.crash.report.BitmapTarget;

/**
 * Owner of BitmapTargets: takes one back when its user releases it.
 */
public interface Recycler {
    void recycle(BitmapTarget target);
}
