/*
 * Stand-in for the renamed androidx.core colour helper (not served here): the per-thread
 * double[3] scratch array that AppUtils.applyStatusBarColor fills.
 */
package t;

public final class a_2 {
    public static final ThreadLocal<double[]> a = new ThreadLocal<>();
}
