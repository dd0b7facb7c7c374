package decoding;

/**
 * Something held until its user releases it.
 */
public abstract class Resource {
    public abstract void release();
}
