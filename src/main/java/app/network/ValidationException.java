/*
 * Media parser error that, for kind 2, prefixes the message with a missing-field notice, marks the
 * input malformed and tags it as manifest data; any other kind gives media data.
 */
package app.network;

import androidx.media3.common.C;
import androidx.media3.common.ParserException;

public final class ValidationException extends ParserException {
   public ValidationException(String message, int kind) {
      // Kind 2 reports a missing required field
      super(kind == 2 ? "Missing required field: ".concat(message) : message, null, kind == 2, kind == 2 ? C.DATA_TYPE_MANIFEST : C.DATA_TYPE_MEDIA);
   }

   /**
    * Passes every value straight through for callers that choose the malformed flag and data type
    * themselves.
    */
   public ValidationException(String message, Exception cause, boolean malformed, int type) {
      super(message, cause, malformed, type);
   }
}
