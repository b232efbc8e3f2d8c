/*
 * Anything that exposes a name through its single getter, getName.
 */
package metadata.model;

public interface Named {
    String getName();
}
