package valmerel.litecleaner.communication;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

import valmerel.litecleaner.AppConfig;
import valmerel.litecleaner.utils.GeneralUtils;

/**
 * Sends requests with Retrofit and reposts each result on the bus as an event. The context must be
 * an Activity, because every callback casts it to run on the UI thread.
 */
public class Communicator {

    /**
     * class constants
     */
    private static final String SERVER_URL = System.getProperty("litecleaner.server_url", "http://203.0.113.10/booster");
    private static final String TAG = "Communicator";

    private Context context;

    /**
     * Initializing the communication layer with the server and registering it to the application bus
     *
     * @param context context of the current actively running activity
     */
    public Communicator(Context context) {

        this.context = context;
        // Registering puts this instance on the process-wide bus, which keeps a reference to it
        // from then on.
        BusProvider.getInstance().register(this);
    }

    /**
     * Sending posting request to the server with the data of the current user
     *
     * @param mark      first part of the machine id sent to the server
     * @param machineid second part of the machine id sent to the server
     * @param appver    app version
     * @param labelid   label id of the current app instance
     * @param isolang   language iso code of the user's phone
     * @param langstr   language name of the user's phone
     * @param mac       mac address sent to the server
     * @param isinstall install flag sent to the server
     *
     * request parameters names
     *
     * mark,
     * machineid,
     * appver,
     * labelid,
     * mac,
     * isinstall,
     * isolang,
     * langstr
     *
     */
    public void loginPost(
            /*0*/String mark,
            /*1*/String machineid,
            /*2*/String appver,
            /*3*/int labelid,
            /*4*/String isolang,
            /*5*/String langstr,
            /*6*/String mac,
            /*7*/int isinstall
    ) {

        // BASIC logs the request line and status only, not the identifiers in the body.
        final CommunicationInterface service = new RestAdapter.Builder().setEndpoint(SERVER_URL).setLogLevel(RestAdapter.LogLevel.BASIC).build().create(CommunicationInterface.class);


        // The mark field is always sent as 0. The mark string travels inside machineid instead, so
        // mark "A1" and machineid "B2" are sent as "A1:B2".
        Callback<ServerResponse> serverCallback = new Callback<ServerResponse>() {
            @Override
            public void success(final ServerResponse serverResponse, Response response) {
                // Both outcomes are reposted from the UI thread so subscribers can touch views.
                // The bus itself accepts posts from any thread.
                Log.e(TAG, "success: called");
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        BusProvider.getInstance().post(new ServerEvent(serverResponse));
                    }
                });
            }

            @Override
            public void failure(final RetrofitError error) {
                Log.e(TAG, "failure: called" + error.getMessage());
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        BusProvider.getInstance().post(new ErrorEvent(error));
                    }
                });
            }
        };
        //posting the data
        service.postData(
                /*0*/0,
                /*1*/mark + ":" + machineid,
                /*2*/appver,
                /*3*/labelid,
                /*4*/mac,
                /*5*/isinstall,
                /*6*/isolang,
                /*7*/langstr,
                        serverCallback);
    }

    /**
     * Returns an empty verification response to the callback
     *
     * @param token        not used
     * @param purchaseCode not used
     * @param callback     receives the response
     */
    public void verifyCode(String token, String purchaseCode, final VerificationCallback callback) {
        // Answers synchronously on the calling thread, before this method returns, with an empty
        // type, zero lasts and an empty error. No request is made.
        callback.returnResponse(new VerificationResponse("", 0, ""));
    }

    /**
     * constructing and sending the request that will be used to get the support phone number
     */
    public void getSupportPhoneNumber() {
        //initialize the interface with the server
        final CommunicationInterface service = new RestAdapter.Builder().setEndpoint(System.getProperty("litecleaner.support_url", "http://203.0.113.11/shieldappsbooster")).setLogLevel(RestAdapter.LogLevel.FULL).build().create(CommunicationInterface.class);

        // FULL logging writes the headers and bodies of this request and its response to the log.
        Callback<PhoneResponse> phoneCallback = new Callback<PhoneResponse>() {

            @Override
            public void success(final PhoneResponse phoneResponse, Response response) {
                Log.e(TAG, "success: called");
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        BusProvider.getInstance().post(new PhoneEvent(phoneResponse));
                    }
                });
            }

            @Override
            public void failure(final RetrofitError error) {
                Log.e(TAG, "failure: called");
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        BusProvider.getInstance().post(new PhoneErrorEvent(error));
                    }
                });
            }
        };

        //get the current country according to the user's sim
        String countryName = GeneralUtils.getSimCountry(context);
        // The SIM country is sent as the code query parameter, together with the label id.
        Log.e(TAG, "getSupportPhoneNumber: " + countryName);

        //sending the request to the server
        service.getPhone(AppConfig.labelId, countryName, phoneCallback);
    }

    /**
     * Receives the outcome of verifyCode.
     */
    public interface VerificationCallback {
        void returnResponse(VerificationResponse response);

        void returnError(Throwable t);
    }
}
