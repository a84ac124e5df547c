package _sg.s0;

/** A callback of no arguments (a saved-editor action); its result is not used. */
public interface a {
    Object a();
}
