package presets;

/**
 * The preset held by the context holder (NetworkClient kind 4).
 */
public final class PresetConfig {
   public static final PresetConfig DEFAULT = new PresetConfig();

   private PresetConfig() {
   }
}
