package valmerel.litecleaner.communication;

import com.google.gson.annotations.SerializedName;

/**
 * Json parsing using GSON: the server answers {"phoneNumber":"..."}
 */
public class PhoneResponse {

    @SerializedName("phoneNumber")
    String phoneNumber;

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
