/*
 * Reports a function's external, infix, inline, operator and suspend modifier flags.
 */
package metadata.model;

import kotlin.Function;

public interface FunctionDescriptor extends DeclarationDescriptor, Function {
    boolean isExternal();

    boolean isInfix();

    boolean isInline();

    boolean isOperator();

    @Override
    boolean isSuspend();
}
