package defaults;

/**
 * The default option held by the application-context holder (NetworkClient kind 1).
 */
public final class DefaultOption {
   public static final DefaultOption INSTANCE = new DefaultOption();

   private DefaultOption() {
   }
}
