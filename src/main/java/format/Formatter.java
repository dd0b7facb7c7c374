package format;

/**
 * A formatter of the given kind (ConstantsHolder's default is kind 7).
 */
public final class Formatter {
    public Formatter(int kind) {
    }
}
