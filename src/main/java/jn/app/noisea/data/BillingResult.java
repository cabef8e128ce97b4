package jn.app.noisea.data;

/**
 * The outcome of a billing call: the store's response code, where 0 means success, and a short
 * message for the user or the log.
 */
public class BillingResult {

    private final int response;
    private final String message;

    BillingResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return message + " (response: " + response + ")";
    }
}
