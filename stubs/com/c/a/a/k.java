// Stand-in for Answers (Fabric analytics), not the real SDK.
package com.c.a.a;

/**
 * Content-view event with three text values, set fluently and shown by toString().
 */
public class k {
    private String a;
    private String b;
    private String c;

    public k a(String value) {
        this.a = value;
        return this;
    }

    public k b(String value) {
        this.b = value;
        return this;
    }

    public k c(String value) {
        this.c = value;
        return this;
    }

    @Override
    public String toString() {
        return "content view {a=" + a + ", b=" + b + ", c=" + c + "}";
    }
}
