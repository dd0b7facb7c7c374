package presets;

/**
 * The fallback held by the context holder (NetworkClient kind 4).
 */
public final class PresetFallback {
   public static final PresetFallback INSTANCE = new PresetFallback();

   private PresetFallback() {
   }
}
