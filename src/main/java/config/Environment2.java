package config;

/**
 * The back-end environments the debug panel can switch between.
 */
public enum Environment2 {
    PRODUCTION,
    SIT,
    DEVELOPMENT
}
