package apiclient;

/**
 * A client of a play-services API.
 */
public interface ApiClient {
}
