package config;

/**
 * Settings held by the application-context holder (NetworkClient kind 1).
 */
public final class Config {
}
