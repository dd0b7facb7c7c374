package a5;

/**
 * The owner that ViewHolder's map-holding constructor keeps; it has no members of its own.
 */
public final class b_2 {
}
