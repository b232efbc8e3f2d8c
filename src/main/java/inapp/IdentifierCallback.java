/*
 * Keeps a Kotlin one-argument function in callback while acting as an IIdentifierListener.
 */
package inapp;

import com.bun.miitmdid.interfaces.IIdentifierListener;

public final class IdentifierCallback implements IIdentifierListener {
    public final kotlin.jvm.functions.Function1 callback;

    public IdentifierCallback(kotlin.jvm.functions.Function1 callback) {
        this.callback = callback;
    }
}
