package com.valnonor.sdk.domain;

/**
 * Short server answer: a = status ("1" is success), b = message, c = a value (e.g. a gift code).
 */
public class ABCResult {
    /**
     * Compare as text: "1" means success; any other value, or null, does not.
     */
    private String a;
    private String b;
    private String c;

    public String getA() {
        return a;
    }

    public String getB() {
        return b;
    }

    public String getC() {
        return c;
    }
}
