/*
 * Static settings shared across the app: an ad switch tied to ShieldApp.isAppPro(), link and
 * support-email strings, a key string, and extension lists for audio, image and video files plus
 * one list that combines them.
 */
package valmerel.litecleaner;

import java.util.Arrays;
import java.util.List;

public class AppConfig
{
    public static class AdGate {
        /**
         * Evaluated once, when AdGate is first initialized, so it keeps that first result.
         * isAdsEnabled() below asks ShieldApp.isAppPro() again on each call.
         */
        public static boolean adsEnabled = !ShieldApp.isAppPro();

        public static boolean isAdsEnabled() {
            return !ShieldApp.isAppPro();
        }
    }

    public static String labelId = "7000";

    public static String facebookPageUrl = "https://social.example/app-page/";
    public static String facebookShareUrl = "https://social.example/app-page/";
    public static String playStoreUrl = "https://play.google.com/store/apps/details?id=valmerel.litecleaner&hl=en";

    public static String supportEmail = "bizdev@company.example";
    public static String emailSubject = "Email Subject";
    public static String emailBody = "Email Text";

    public static String supportPhoneKey = "support_phone_number";

    /**
     * Entries are exact strings, with case variants listed separately. Some extensions, such as
     * .wma, .wav and .m4a, appear only in lowercase.
     */
    public static final List<String> audioExtensions = Arrays.asList(".mp3", ".MP3", ".wma", ".wav", ".m4a");
    public static final List<String> imageExtensions = Arrays.asList(".jpg", ".JPG", ".jpeg", ".JPEG", ".bmp", ".BMP");
    public static final List<String> videoExtensions = Arrays.asList(".mp4", ".MP4", ".3gp", ".3GP", ".mkv", ".MKV", ".flv", ".avi", ".AVI", ".mov", ".MOV", ".f4v", ".F4V");

    /**
     * Combined list for matching any media type, so the lists above must be edited together.
     */
    public static final List<String> mediaExtensions = Arrays.asList(".mp3", ".MP3", ".wma", ".wav", ".m4a", ".jpg", ".JPG", ".jpeg", ".JPEG", ".bmp", ".BMP",
                                                                     ".mp4", ".MP4", ".3gp", ".3GP", ".mkv", ".MKV", ".flv", ".avi", ".AVI", ".mov", ".MOV", ".f4v", ".F4V");



}
