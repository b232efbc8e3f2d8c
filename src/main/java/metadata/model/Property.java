package metadata.model;

import kotlin.jvm.functions.Function0;

/**
 * Represents a property declaration.
 */
public interface Property extends PropertyDescriptor, Function0 {
    Object get();

    Object getDelegate();

    Getter getGetter();

    /**
     * Getter of a {@link Property}.
     */
    interface Getter extends PropertyDescriptor.Accessor, Function0 {
    }
}
