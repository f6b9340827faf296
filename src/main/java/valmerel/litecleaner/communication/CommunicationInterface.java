package valmerel.litecleaner.communication;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

/**
 * Representation of the actual communication with the server
 */
public interface CommunicationInterface {

    /**
     * Posting the user data to the server
     *
     * @param mark       mark value sent to the server
     * @param machineid  machine id of the current device
     * @param appver     app version
     * @param labelid    label id of the current app instance
     * @param macAddress mac address sent to the server
     * @param isinstall  install flag sent to the server
     * @param isoLang    language iso code of the user's phone
     * @param langStr    language name of the user's phone
     * @param callback   to be called when request/response is finished
     */
    @FormUrlEncoded
    @POST("/shieldappsbooster.php")
    void postData(
            /*0*/@Field("mark") int mark,
            /*1*/@Field("machineid") String machineid,
            /*2*/@Field("appver") String appver,
            /*3*/@Field("labelid") int labelid,
            /*4*/@Field("mac") String macAddress,
            /*5*/@Field("isinstall") int isinstall,
            /*6*/@Field("isolang") String isoLang,
            /*7*/@Field("langstr") String langStr,
                    Callback<ServerResponse> callback);

    /**
     * sending get request to the server to get the support phone number
     *
     * @param labelId  label id of the current app instance
     * @param code     code sent to the server with the request
     * @param callback to be called when request/response is finished
     */
    @GET("/supportphone.php")
    void getPhone(@Query("labelid") String labelId,
                  @Query("code") String code,
                  Callback<PhoneResponse> callback);


}
