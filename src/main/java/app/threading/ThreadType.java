package app.threading;

/** The pool a tracker job runs on. */
public enum ThreadType {
    Worker
}
