package config;

/**
 * Something that is switched on or off.
 */
public interface Switchable {
    void setEnabled(boolean enabled);
}
