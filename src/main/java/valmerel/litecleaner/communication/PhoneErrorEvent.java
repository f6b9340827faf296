package valmerel.litecleaner.communication;

import retrofit.RetrofitError;

/**
 * Posted on the bus when asking for the support phone number failed.
 */
public class PhoneErrorEvent {
    private final RetrofitError error;

    /**
     * The error is stored as given, with no null check.
     */
    public PhoneErrorEvent(RetrofitError error) {
        this.error = error;
    }

    public RetrofitError getError() {
        return error;
    }
}
