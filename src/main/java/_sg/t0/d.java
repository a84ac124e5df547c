package _sg.t0;

import _sg.runtime.Intrinsics;

/** Short names of the null checks in {@link Intrinsics}; each behaves exactly like its long name. */
public final class d {
    private d() {
    }

    public static void b(Object value) {
        Intrinsics.checkNotNull(value);
    }

    public static void d(Object value, String expression) {
        Intrinsics.checkNotNullExpressionValue(value, expression);
    }

    public static void e(Object value, String name) {
        Intrinsics.checkNotNullParameter(value, name);
    }
}
