/*
 * Lists the four visibility levels, PUBLIC through PRIVATE, in declaration order.
 */
package metadata.model;

/**
 * Visibility modifiers
 */
public enum Visibility {
    PUBLIC,
    PROTECTED,
    INTERNAL,
    PRIVATE
}
