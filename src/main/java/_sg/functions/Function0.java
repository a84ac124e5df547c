package _sg.functions;

/** A function of no arguments. */
public interface Function0<R> {
    R invoke();
}
