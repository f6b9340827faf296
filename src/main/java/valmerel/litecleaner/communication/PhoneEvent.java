/*
 * Wraps a support-phone response so it can be posted on the event bus; the response can be
 * replaced after construction.
 */
package valmerel.litecleaner.communication;

public class PhoneEvent {
    private PhoneResponse phoneResponse;

    public PhoneEvent(PhoneResponse phoneResponse) {
        this.phoneResponse = phoneResponse;
    }

    public PhoneResponse getPhoneResponse() {
        return this.phoneResponse;
    }

    public void setPhoneResponse(PhoneResponse phoneResponse) {
        this.phoneResponse = phoneResponse;
    }
}
