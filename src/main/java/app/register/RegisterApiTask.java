package app.register;

/** The install attribution: whether it was retrieved, whether it was a first install, and its data (a JsonMap). */
public class RegisterApiTask {
    public final boolean retrieved;
    public final boolean firstInstall;
    public final Object data;

    /** Not retrieved yet. */
    public RegisterApiTask() {
        this(false, false, null);
    }

    public RegisterApiTask(boolean retrieved, boolean firstInstall, Object data) {
        this.retrieved = retrieved;
        this.firstInstall = firstInstall;
        this.data = data;
    }

    public boolean isRetrieved() {
        return retrieved;
    }
}
