package app.json;

/**
 * A JSON value read as an object.
 */
public interface JsonValue {
   /** The value as an object; a value that is no object gives an empty one. */
   JsonMap asMap();
}
