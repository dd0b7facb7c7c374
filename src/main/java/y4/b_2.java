package y4;

import app.ui.ViewHolder;

/**
 * The callback that a ViewHolder registers with a registry; it keeps that holder.
 */
public final class b_2 {
    private final ViewHolder holder;

    public b_2(ViewHolder holder) {
        this.holder = holder;
    }
}
