package _sg.runtime;

/** Marks the synthetic constructor overloads that take default arguments; only null is passed. */
public final class DefaultMarker {
    private DefaultMarker() {
    }
}
