package _sg.runtime;

/** Base of the compiled lambda classes; remembers how many arguments the lambda takes. */
public abstract class Lambda {
    public final int arity;

    public Lambda(int arity) {
        this.arity = arity;
    }
}
