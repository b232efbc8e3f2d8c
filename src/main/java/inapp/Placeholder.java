/*
 * Declares an empty abstract class with no members or behaviour.
 */
package inapp;

public abstract class Placeholder {
}
