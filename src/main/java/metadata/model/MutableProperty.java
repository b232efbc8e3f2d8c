package metadata.model;

import kotlin.jvm.functions.Function1;

/**
 * A {@link Property} whose value can be changed.
 */
public interface MutableProperty extends Property, PropertyDescriptor {
    /**
     * Sets the value of this property.
     *
     * @param value the new value of this property.
     */
    void set(Object value);

    Setter getSetter();

    /** @see MutableProperty#getSetter() */
    interface Setter extends ValueParameter, Function1 {
    }
}
