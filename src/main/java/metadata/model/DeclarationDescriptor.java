/*
 * Describes a declaration that has a name, may carry annotations and reports whether it is
 * suspending.
 */
package metadata.model;

public interface DeclarationDescriptor extends Named, Annotated {
    boolean isSuspend();
}
