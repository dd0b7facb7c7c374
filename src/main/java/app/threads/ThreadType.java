package app.threads;

/** The pool a deeplink job runs on. */
public enum ThreadType {
    IO
}
