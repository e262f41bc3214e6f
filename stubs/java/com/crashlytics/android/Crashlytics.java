// Stand-in for Crashlytics: crash reporting is not rebuilt, its log calls do nothing.
package com.crashlytics.android;

public class Crashlytics {
    public static void log(String msg) {
    }

    public static void logException(Throwable throwable) {
    }

    public static void setUserIdentifier(String identifier) {
    }
}
