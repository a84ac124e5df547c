package _sg.strings;

/** Starts a builder for a log line with the given prefix. */
public final class StringBuilderFactory {
    private StringBuilderFactory() {
    }

    public static StringBuilder create(String prefix) {
        return new StringBuilder(prefix);
    }
}
