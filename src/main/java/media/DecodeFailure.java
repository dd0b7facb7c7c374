package media;

/**
 * Image data that BitmapFactory could not decode.
 */
public final class DecodeFailure extends Exception {
    public DecodeFailure(String message) {
        super(message);
    }
}
