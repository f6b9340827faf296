package valmerel.litecleaner.communication;

public class PhoneEvent {
    private PhoneResponse phoneResponse;

    public PhoneEvent(PhoneResponse resphone) {
        this.phoneResponse = resphone;
    }

    public PhoneResponse getPhoneResponse() {
        return this.phoneResponse;
    }

    public void setPhoneResponse(PhoneResponse res) {
        this.phoneResponse = res;
    }
}
