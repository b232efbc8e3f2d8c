package inapp;

/**
 * The outcome of a failed init request: its code and the reason.
 */
public final class InitResult {
    public final int code;
    public final String message;

    public InitResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "InitResult(code=" + code + ", message=" + message + ")";
    }
}
