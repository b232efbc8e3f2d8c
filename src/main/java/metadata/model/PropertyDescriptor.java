/*
 * Reports a property's const and lateinit flags; Accessor is the function type that
 * Property.Getter builds on.
 */
package metadata.model;

public interface PropertyDescriptor extends DeclarationDescriptor {
    boolean isConst();

    boolean isLateinit();

    /** @see PropertyDescriptor */
    interface Accessor extends FunctionDescriptor {
    }
}
