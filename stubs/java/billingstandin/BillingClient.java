// Stand-in for the app store's billing service (no billing service can be reached here):
// every purchase answers unpaid, unless a test has called setPaidForTest(true).
package billingstandin;

import android.app.Activity;

public class BillingClient {

    public interface PurchaseListener {
        void onPurchaseResult(String productId, boolean paid);
    }

    private static boolean paidForTest;

    private BillingClient() {
    }

    /** For tests only: makes the following purchases answer paid (true) or unpaid (false). */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    public static void purchase(Activity activity, String productId, PurchaseListener listener) {
        listener.onPurchaseResult(productId, paidForTest);
    }
}
