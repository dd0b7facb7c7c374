package o5;

/**
 * The two outcomes InstallEventTask hands to M1.k for kinds that name no event: kind 6, and any
 * kind outside 0 to 6.
 */
public final class C_2 {
    public static final C_2 a = new C_2();
    public static final C_2 b = new C_2();

    private C_2() {
    }
}
