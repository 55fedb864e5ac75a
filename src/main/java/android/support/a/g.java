/*
 * Holds a single public int constant, fixed by its static initializer block.
 */
package android.support.a;

public final class g {
    public static final int a;

    static {
        a = 2131099650;
    }
}
