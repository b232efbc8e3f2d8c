/*
 * Combines Named and Annotated, and requires getName to return the callable's name.
 */
package metadata.model;

public interface Callable extends Named, Annotated {
    String getName();
}
