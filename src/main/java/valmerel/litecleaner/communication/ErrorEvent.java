package valmerel.litecleaner.communication;

import retrofit.RetrofitError;

/**
 * Posted on the bus when registering the installation failed.
 */
public class ErrorEvent {
    private final RetrofitError error;

    /**
     * The error is stored as given, with no null check.
     */
    public ErrorEvent(RetrofitError error) {
        this.error = error;
    }

    public RetrofitError getError() {
        return error;
    }
}
