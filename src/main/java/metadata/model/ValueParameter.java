/*
 * A value parameter: named, able to carry annotations, and declaring no members of its own.
 */
package metadata.model;

public interface ValueParameter extends Named, Annotated {
}
