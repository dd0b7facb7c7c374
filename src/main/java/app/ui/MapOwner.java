package app.ui;

/**
 * The owner that ViewHolder's map-holding constructor keeps; it has no members of its own.
 */
public final class MapOwner {
}
