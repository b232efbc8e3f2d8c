/*
 * Holds a shared boxed false constant for default flag values.
 */
package app.startup;

public abstract class DefaultFlags {
    public static final Boolean DEFAULT_FALSE = Boolean.FALSE;
}
