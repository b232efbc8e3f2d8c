package metadata.model;

import base.Typed;

public
interface FunctionDescriptor extends DeclarationDescriptor, Typed {
    boolean isExternal();

    boolean isInfix();

    boolean isInline();

    boolean isOperator();

    @Override
    boolean isSuspend();
}
