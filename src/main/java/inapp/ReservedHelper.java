/*
 * Declares an abstract class with no members and no behaviour.
 */
package inapp;

public abstract class ReservedHelper {
}
