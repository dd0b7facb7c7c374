package format;

public final class Messages {
   private Messages() {
   }

   /** The prefix followed by the number, e.g. "Unrecognized contentType: 7". */
   public static String withNumber(int number, String prefix) {
      return prefix + number;
   }
}
