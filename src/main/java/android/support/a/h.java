/*
 * Declares three public int constants, all assigned in one static initializer block.
 */
package android.support.a;

public final class h {
    public static final int a;
    public static final int b;
    public static final int c;

    static {
        a = 2131165191;
        b = 2131165192;
        c = 2131165199;
    }
}
