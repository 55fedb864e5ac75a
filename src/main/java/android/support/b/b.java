/*
 * Holds a single public int constant, fixed by its static initializer block.
 */
package android.support.b;

public final class b {
    public static final int a;

    static {
        a = 2130771969;
    }
}
