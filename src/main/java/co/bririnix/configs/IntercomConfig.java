/*
 * Hands out the Intercom app id and API key through two static getters. Each getter reads a
 * mutable field set to the production value when the class loads, and nothing in this class
 * reassigns those fields.
 */
package co.bririnix.configs;

public class IntercomConfig {
    private static final String APP_ID_PRODUCTION = "YOUR_INTERCOM_APP_ID";
    private static final String APP_ID_STAGING = "YOUR_INTERCOM_STAGING_APP_ID";
    private static String APP_ID = APP_ID_PRODUCTION;

    private static final String API_KEY_PRODUCTION = "YOUR_INTERCOM_API_KEY";
    private static final String API_KEY_STAGING = "YOUR_INTERCOM_STAGING_API_KEY";
    private static String API_KEY = API_KEY_PRODUCTION;

    public static String GetAppId() {
        return APP_ID;
    }

    public static String GetApiKey() {
        return API_KEY;
    }
}
