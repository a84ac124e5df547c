package _sg.config;

/** The licence token in force; empty while none has been accepted. */
public final class TokenStore {
    public static String token = "";

    private TokenStore() {
    }
}
