package encoding;

import android.util.Base64;

/**
 * Encodes binary data as text for JSON.
 */
public final class Encoder {
    private Encoder() {
    }

    /** Base64 without line breaks. */
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
