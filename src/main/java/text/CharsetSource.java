package text;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public final class CharsetSource {
   private CharsetSource() {
   }

   /** The charset of request and response bodies. */
   public static Charset charset() {
      return StandardCharsets.UTF_8;
   }
}
