package metadata.model;

/**
 * Something that may carry annotations.
 */
public interface Annotated {
}
