package bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import media.DecodeFailure;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes image bytes with BitmapFactory.
 */
public final class BitmapDecoder {
    private BitmapDecoder() {
    }

    /** Decodes the first len bytes; throws DecodeFailure when BitmapFactory cannot read them. */
    public static Bitmap decodeBytes(int len, byte[] bytes) throws DecodeFailure, IOException {
        try (InputStream in = new ByteArrayInputStream(bytes, 0, len)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                throw new DecodeFailure("BitmapFactory returned no bitmap");
            }
            return bitmap;
        }
    }
}
