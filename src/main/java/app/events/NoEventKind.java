package app.events;

/**
 * The two outcomes InstallEventTask hands to ContextHelpers.noSystemEvent for kinds that name no event: kind 6, and any
 * kind outside 0 to 6.
 */
public final class NoEventKind {
    public static final NoEventKind OTHER_KIND = new NoEventKind();
    public static final NoEventKind KIND_6 = new NoEventKind();

    private NoEventKind() {
    }
}
