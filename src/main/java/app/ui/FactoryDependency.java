package app.ui;

/**
 * The dependency that ViewHolder's factory role gets from its provider; it has no members of its
 * own.
 */
public final class FactoryDependency {
}
