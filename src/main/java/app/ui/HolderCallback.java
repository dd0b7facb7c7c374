package app.ui;

/**
 * The callback that a ViewHolder registers with a registry; it keeps that holder.
 */
public final class HolderCallback {
    private final ViewHolder holder;

    public HolderCallback(ViewHolder holder) {
        this.holder = holder;
    }
}
