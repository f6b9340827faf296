// Stand-in for com.crashlytics.android.Crashlytics (not served by Maven Central):
// a Fabric kit that reports nothing; the user-info setters are no-ops.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    public static void setUserIdentifier(String identifier) {
    }

    public static void setUserEmail(String email) {
    }

    public static void setUserName(String name) {
    }
}
