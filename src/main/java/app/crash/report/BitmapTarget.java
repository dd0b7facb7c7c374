/*
 * Holds a decoded Bitmap and, when released, hands itself to the Recycler it was built with.
 */
package app.crash.report;

import android.graphics.Bitmap;

import pool.Recycler;

public final class BitmapTarget extends decoding.Resource {
    public Bitmap bitmap;
    public final Recycler recycler;

    public BitmapTarget(Recycler recycler) {
        this.recycler = recycler;
    }

    @Override
    public final void release() {
        this.recycler.recycle(this);
    }
}
