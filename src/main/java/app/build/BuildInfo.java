/*
 * Exposes one compile-time integer constant, fixed at 1, for other code.
 */
package app.build;

public final class BuildInfo {
    public static final int BUILD_MARKER = 1;
}
