/*
 * Holds a verification result that Gson maps from JSON, with each field's @SerializedName giving
 * its JSON key. The getters and setters read and replace the three values.
 */
package valmerel.litecleaner.communication;

import com.google.gson.annotations.SerializedName;

/**
 * Json parsing using GSON
 *
 * activation_type
 * lasts
 * error
 */
public class VerificationResponse {

    @SerializedName("activation_type")
    String activationType;
    @SerializedName("lasts")
    int lasts;
    @SerializedName("error")
    String error;

    /**
     * The only constructor takes all three values; Communicator.verifyCode builds one with an
     * empty type, zero lasts and an empty error.
     */
    public VerificationResponse(String activationType, int lasts, String error) {
        this.activationType = activationType;
        this.lasts = lasts;
        this.error = error;
    }

    public String getActivationType() {
        return activationType;
    }

    public void setActivationType(String activationType) {
        this.activationType = activationType;
    }

    public int getLasts() {
        return lasts;
    }

    public void setLasts(int lasts) {
        this.lasts = lasts;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }
}
