/*
 * Adds no members to Annotated; it only marks implementers as declarations.
 */
package metadata.model;

public interface Declaration extends Annotated {
}
