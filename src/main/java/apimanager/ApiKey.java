package apimanager;

/**
 * Identifies one API connection in the manager's map.
 */
public final class ApiKey {
}
