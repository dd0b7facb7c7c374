package store;

/**
 * What the install-referrer handler needs from the connection it runs after: the connected
 * InstallReferrerClient, the host app's Context and the log tag.
 */
public final class InstallParams {
    public final Object client;
    public final Object context;
    public final Object logTag;

    public InstallParams(Object client, Object context, Object logTag) {
        this.client = client;
        this.context = context;
        this.logTag = logTag;
    }
}
