package app.ui;

/**
 * The target that ViewHolder's registering constructor keeps; it has no members of its own.
 */
public final class RegistrationTarget {
}
