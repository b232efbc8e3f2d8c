package inapp;

import com.bun.miitmdid.interfaces.IIdentifierListener;

/**
 * Holds the callback given at construction in a final field.
 */
public final class IdentifierCallback implements IIdentifierListener {
    public final i9.l callback;

    public IdentifierCallback(i9.l callback) {
        this.callback = callback;
    }
}
